/*
 * Stand-in for the OM SDK JS service (outside code that can't be had here). The build copies it
 * into the assets as omsdk-v1.js, and VisxAdManager puts it into the ad HTML. It receives the calls
 * that com.iab.omid.library.yoc.internal.OmidBridge sends from the native side and keeps what they tell, for the
 * creative and for verification scripts to read from omidBridge.sessions.
 */
(function (global) {
  if (global.omidBridge) {
    return;
  }
  var sessions = {};
  var current = null;
  var device = { volume: null, appState: 'foregrounded' };

  function session(id) {
    return sessions[id || current] || null;
  }

  global.omidBridge = {
    sessions: sessions,
    device: device,
    startSession: function (adSessionId, context) {
      current = adSessionId;
      sessions[adSessionId] = { id: adSessionId, context: context, started: true, finished: false,
        visible: false, hierarchy: null, events: ['sessionStart'] };
    },
    setDeviceVolume: function (volume) {
      device.volume = volume;
    },
    setState: function (state) {
      device.appState = state;
    },
    setNativeViewHierarchy: function (hierarchy) {
      var s = session();
      if (s) {
        s.hierarchy = typeof hierarchy === 'string' ? JSON.parse(hierarchy) : hierarchy;
        s.events.push('geometryChange');
      }
    },
    finishSession: function () {
      var s = session();
      if (s) {
        s.finished = true;
        s.events.push('sessionFinish');
      }
      current = null;
    }
  };
})(window);
