/*
 * Holds one mediation entry in final fields: a class name, a package name and a label as strings,
 * plus the Parameter carrying its ad unit and sizes.
 */
package com.quanorel.sdk.adapter.model;

public class Mediation {
    public final String className;
    public final String packageName;
    public final String label;
    public final Parameter parameter;

    public Mediation(String className, String packageName, String label, Parameter parameter) {
        this.className = className;
        this.packageName = packageName;
        this.label = label;
        this.parameter = parameter;
    }
}
