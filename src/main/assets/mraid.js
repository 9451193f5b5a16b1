/*
 * The SDK's MRAID script, served to the creative by CustomWebViewClient. The native side sets what
 * the creative reads (mraid.setState, internal.setPlacementType, non_mraid.setViewable, ...) and
 * fires its events (mraid.fireEvent); the creative's calls go to the JavaScript bridges:
 * mraid_bridge (JavaScriptBridge), add_bridge2 and add_bridge (the video and helper bridges).
 */
(function (global) {
  var bridge = function () { return global.mraid_bridge; };
  var helper = function () { return global.add_bridge2 || global.add_bridge; };
  var listeners = {};
  var state = 'loading';
  var placementType = 'inline';
  var viewable = false;
  var exposure = { percent: 0, rect: null, occlusionRectangles: null };
  var volume = null;
  var density = 1;
  var placement = { width: 0, height: 0, containerWidth: 0, containerHeight: 0, effect: 'banner' };
  var isMediation = false;
  var features = {};
  var absSize = { width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var expandProperties = { width: 0, height: 0, useCustomClose: false, isModal: true };
  var resizeProperties = null;
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };

  function str(value, fallback) {
    return value === undefined || value === null ? fallback : String(value);
  }

  function parse(json) {
    return json === null || json === undefined ? null : JSON.parse(String(json));
  }

  function fire(event, args) {
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      list[i].apply(null, args);
    }
  }

  var mraid = {
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    getExposure: function () { return exposure; },
    getVolume: function () { return volume; },
    supports: function (feature) { return features[feature] === true; },
    getExpandProperties: function () { return expandProperties; },
    getResizeProperties: function () { return resizeProperties; },
    getOrientationProperties: function () { return orientationProperties; },
    getDefaultPosition: function () { return defaultPosition; },
    getPlacementDimensions: function () { return placement; },
    isMediationAdView: function () { return isMediation; },

    open: function (url) { bridge().open(str(url, '')); },
    openInBrowser: function (url) { bridge().openInBrowser(str(url, '')); },
    openInAppView: function (url) { bridge().openInAppView(str(url, '')); },
    close: function () { bridge().close(); },
    expand: function () { bridge().expand(); },
    resize: function () { bridge().resize(); },
    useCustomClose: function (flag) {
      expandProperties.useCustomClose = !!flag;
      bridge().useCustomClose(String(!!flag));
    },
    setExpandProperties: function (props) {
      expandProperties.width = props.width;
      expandProperties.height = props.height;
      expandProperties.useCustomClose = !!props.useCustomClose;
      bridge().setExpandProperties(String(props.width), String(props.height), String(!!props.useCustomClose));
    },
    setResizeProperties: function (props) {
      resizeProperties = props;
      bridge().setResizeProperties(String(props.width), String(props.height),
          str(props.customClosePosition, 'top-right'), String(props.offsetX || 0),
          String(props.offsetY || 0), String(props.allowOffscreen !== false));
    },
    setOrientationProperties: function (props) {
      orientationProperties = props;
      bridge().setOrientationProperties(String(props.allowOrientationChange !== false),
          str(props.forceOrientation, 'none'));
    },
    getCurrentPosition: function () { return parse(bridge().getCurrentPosition()); },
    getMaxSize: function () { return parse(bridge().getMaxSize()); },
    getScreenSize: function () { return parse(bridge().getScreenSize()); },
    getAbsoluteScreenSize: function () {
      return parse(bridge().getAbsoluteScreenSize(JSON.stringify(absSize)));
    },
    storePicture: function (url) { bridge().storePicture(str(url, '')); },
    createCalendarEvent: function (event) {
      bridge().createCalendarEvent(str(event.description, ''), str(event.location, ''),
          str(event.summary, ''), str(event.start, ''), str(event.end, ''), str(event.status, ''),
          str(event.transparency, ''), event.recurrence ? JSON.stringify(event.recurrence) : '',
          str(event.reminder, ''));
    },
    playVideo: function (url) { bridge().playVideo(str(url, '')); },

    // Extensions of this SDK's creatives.
    resizeOpen: function (anim, position, closePosition, offscreen, size) {
      bridge().resizeOpen(str(anim, 'false'), str(position, 'top'), str(closePosition, 'top-right'),
          str(offscreen, 'false'), String(size));
    },
    resizeClose: function (anim, position, closePosition, offscreen, triggerHeight, standardTrigger) {
      bridge().resizeClose(str(anim, 'false'), str(position, 'top'), str(closePosition, 'top-right'),
          str(offscreen, 'false'), str(triggerHeight, '0'), str(standardTrigger, 'false'));
    },
    setCloseButtonPosition: function (position) { bridge().setCloseButtonPosition(str(position, 'top-right')); },
    setExitApplicationAlertData: function (flag, title, text, cancel, ok) {
      bridge().setExitApplicationAlertData(String(!!flag), str(title, ''), str(text, ''), str(cancel, ''), str(ok, ''));
    },
    setAdPosition: function (position) { bridge().setAdPosition(str(position, 'top')); },
    enableOrientationSensor: function () { bridge().enableOrientationSensor(); },
    logMessage: function (message) { bridge().logMessage(str(message, '')); },
    visxSetPlacementDimension: function (width, height, containerWidth, containerHeight) {
      bridge().visxSetPlacementDimension(str(width, null), str(height, null), str(containerWidth, null), str(containerHeight, null));
    },
    visxGetPlacementDimension: function () { bridge().visxGetPlacementDimension(); },
    visxSetPlacementEffect: function (type, width, height, containerWidth, containerHeight) {
      bridge().visxSetPlacementEffect(str(type, null), str(width, null), str(height, null), str(containerWidth, null), str(containerHeight, null));
    },
    visxGetPlacementEffect: function () { bridge().visxGetPlacementEffect(); },
    visxClosePlacement: function () { bridge().visxClosePlacement(); },
    visxClearPlacement: function () { bridge().visxClearPlacement(); },
    visxRefreshPlacement: function () { bridge().visxRefreshPlacement(); },
    visxVideoWasUnmuted: function () { bridge().visxVideoWasUnmuted(); },
    visxVideoWasMuted: function () { bridge().visxVideoWasMuted(); },
    visxVideoWasCanceled: function () { bridge().visxVideoWasCanceled(); },
    visxVideoFinished: function () { bridge().visxVideoFinished(); },
    setLandingPageURLs: function (urls) {
      helper().setLandingPageURLs(typeof urls === 'string' ? urls : urls.join('|'));
    },
    startVideoPlayback: function () { helper().startVideoPlayback(); },
    setVideoSize: function (width, height) { helper().setVideoSize(String(width), String(height)); },
    expandExpandableVideo: function () { helper().expandExpandableVideo(); },
    resetExpandableVideo: function () { helper().resetExpandableVideo(); },
    isAppInstalled: function (packageName) { return helper().isAppInstalled(str(packageName, '')) == true; },
    getAndroidAPILevel: function () { return Number(helper().getAndroidAPILevel()); },
    getSdkVersion: function () { return String(helper().getSdkVersion()); },
    setFocusedElementType: function (type) { helper().setFocusedElementType(str(type, '')); },

    // Called by the native side.
    setState: function (newState) {
      state = newState;
      fire('stateChange', [state]);
    },
    fireEvent: function (event, data) {
      if (event === 'error') {
        fire('error', [data && data.message, data && data.action]);
      } else if (event === 'sizeChange') {
        fire('sizeChange', [data.width, data.height]);
      } else if (event === 'volumeChange') {
        fire('volumeChange', [volume]);
      } else {
        fire(event, data === undefined ? [] : [data]);
      }
    },
    setDensity: function (value) { density = Number(value); },
    getDensity: function () { return density; },
    initPlacementDimensions: function (width, height, containerWidth, containerHeight) {
      placement.width = width;
      placement.height = height;
      placement.containerWidth = containerWidth;
      placement.containerHeight = containerHeight;
    },
    initPlacementEffect: function (effect) { placement.effect = effect; },
    setIsMediationAdView: function (value) { isMediation = !!value; },
    exposureChange: function (percent, rect, occlusionRectangles) {
      exposure = { percent: percent, rect: rect, occlusionRectangles: occlusionRectangles };
      fire('exposureChange', [percent, rect, occlusionRectangles]);
    },
    setVolumeValue: function (value) { volume = value; }
  };

  var non_mraid = {
    setAbsSize: function (width, height) { absSize = { width: Number(width), height: Number(height) }; },
    setDefaultPosition: function (json) { defaultPosition = parse(json); },
    setViewable: function (value) {
      if (viewable !== !!value) {
        viewable = !!value;
        fire('viewableChange', [viewable]);
      }
    }
  };

  var internal = {
    setPlacementType: function (type) { placementType = type; },
    setExpandProperties: function (width, height, useCustomClose) {
      expandProperties.width = width;
      expandProperties.height = height;
      expandProperties.useCustomClose = !!useCustomClose;
    },
    setFeatureSupport: function (support) { features = support; }
  };

  global.mraid = mraid;
  global.non_mraid = non_mraid;
  global.internal = internal;
})(this);
