/*
 * Drives playback of one media item on a remote receiver over two channels: a control connection
 * (ConnectionManager) that carries plist requests built by buildRequest, and a reverse socket that
 * is upgraded by a POST and then delivers the receiver's state pushes. start() resets the session,
 * opens both channels according to the browser's "htv" value and sends the reverse request; the
 * upgrade answer or the connect callback then posts MSG_START_PLAY, whose handler runs
 * restartPlayback and sendPlayOrder. Delayed work such as duration polling, the seek debounce,
 * pause and resume confirmation, the play timeout and the reverse start runs as messages on a
 * Handler bound to the main looper. Fields such as playing, paused and mediaType are read and
 * written both by those messages and by the send, connect and reverse callbacks, and a stop,
 * finish or error push ends in resetPlayback.
 */
package app.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.bean.DanmakuPropertyBean;
import com.hpplay.sdk.source.bean.PlayerInfoBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import app.callback2.ConnectionManager;
import app.callback2.PlistWriter;
import app.callback2.RequestBuilder;
import app.callback2.ResultCallback;
import app.callback2.ReverseSocket;
import app.picture.AppInfoHelper;

import codec.MessageCodec;
import device.DeviceInfo;
import helper.ContextHelper;
import player.OptionCallback;
import cast.PlayerCallback;
import plist.PlistDict;
import plist.PlistParser;
import util.IdGenerator;
import app.logging.Logger;

/**
 * Fields used below but not declared here (context, playerInfo, browser, listener, callback,
 * sessionId, mirroring, mirrorController, released) come from BaseZenlerenPlayer or its ancestors.
 */
public class NewZenlerenPlayerControl extends BaseZenlerenPlayer {
     public static final String TAG = "NewZenlerenPlayerControl";
     /**
      * What codes for the main-thread Handler; handleMessage switches on the bare numbers 120 to
      * 154, which equal these constants. 120 sends one playback-info poll, and the reply
      * reschedules it through parseDurationResult and scheduleDurationQuery.
      */
     public static final int MSG_GET_DURATION = 120;

     /**
      * Same value as the 1000 ms delay literal used by scheduleDurationQuery.
      */
     public static final int DEFAULT_DELAY_MS = 1000;
     /**
      * 130 carries a seek position in arg1; 140 delivers onPause and 150 delivers onStart, each
      * 500 ms after being scheduled.
      */
     public static final int MSG_SEEK = 130;
     public static final int MSG_PAUSE_CHECK = 140;
     public static final int MSG_RESUME_CHECK = 150;
     /**
      * 151 is the play timeout: armed 3 s ahead by schedulePlayTimeout, cancelled by a play-order
      * reply containing "200" or by scheduleStateCheck, and when it fires reportResult(0, 210010,
      * 210012) is called. connectCallback also posts it at once on an unknown connect result.
      */
     public static final int MSG_PLAY_TIMEOUT = 151;
     public static final int MSG_STATE = 152;
     /**
      * 153 starts the reverse socket after the delay chosen in sendReverseRequest; the socket must
      * already have been prepared there.
      */
     public static final int MSG_REVERSE = 153;
     /**
      * 154 runs restartPlayback; it is posted only once both the control connection and the
      * reverse upgrade have succeeded, by whichever of the two callbacks sees the other already
      * done.
      */
     public static final int MSG_START_PLAY = 154;

     /**
      * Last values pushed or polled from the receiver, in the unit it sends; they are overwritten
      * only when both parse above zero, and are passed on as truncated ints, so 125.7 reaches
      * onPositionUpdate as 125.
      */
     public float duration = 0f;
     public float position = 0f;

     /**
      * Values of the "state" key in reverse pushes; handleReverseResult maps stopped to 3, paused
      * to 2, playing to 0, error to 4 and loading to 1, and any other text to -1, which matches no
      * case and is ignored.
      */
     public static final String STATE_PLAYING3 = "playing";
     public static final String STATE_STOPPED = "stopped";
     public static final String STATE_LOADING = "loading";
     public static final String STATE_PAUSED3 = "paused";
     public static final String STATE_ERROR2 = "error";
     public static final String STATE_ENDED = "ended";
     /**
      * Text looked for in each reverse-socket reply to recognise the accepted upgrade; any reply
      * without it is treated as a pushed plist.
      */
     public static final String PROTOCOL_SWITCH = "Switching Protocols";

     /**
      * Keys and values read from reverse pushes. A stoptype of media_completion or phonevideohide
      * ends the item, and any push whose raw text contains photohide anywhere stops it before
      * parsing.
      */
     public static final String KEY_STOP_TYPE = "stoptype";
     public static final String KEY_STATE = "state";
     public static final String KEY_REASON = "reason";
     public static final String KEY_PHOTO_HIDE = "photohide";
     public static final String STOP_MEDIA_COMPLETION = "media_completion";
     public static final String STOP_PHONE_VIDEO_HIDE = "phonevideohide";

     /**
      * Copied from playerInfo.getType() in start(). Per the mappings below, 2 is a mirror session
      * and 101, 102 and 103 are music, video and image URL; it is set to 0 when the receiver
      * reports a stop, after which restartPlayback does nothing and stop() sends an empty
      * media-type.
      */
     public int mediaType;
     /**
      * playing gates polling, since parseDurationResult does nothing while it is false; together
      * with paused it gates setVolume, mute and skip.
      */
     public boolean playing = false;
     /**
      * Filled in init(); if the lookup throws, the empty string is kept.
      */
     public String deviceId = "";
     /**
      * This is replaced in start() when playerInfo.getOption(65542, null) returns a value. Otherwise the
      * previous code is kept.
      */
     public String sessionCode = "000000";
     /**
      * Carries every control request; only releaseResources sets it to null, which is what the
      * null checks in the senders guard against.
      */
     public ConnectionManager controlClient = new ConnectionManager();
     /**
      * Created anew in start() for each non-mirror session when htv is 0, 1 or 2; closed by stop,
      * resetPlayback, start and releaseResources.
      */
     public ReverseSocket reverseSocket;
     public Handler handler;
     /**
      * Starts at -1 so the first request built carries sequence 0; buildRequest increments it
      * before each use and nothing shown resets it, so numbering continues across sessions.
      */
     public int requestSeq = -1;
     /**
      * Parsed from the auth info's "lelinkport" entry in init(); it stays 0 when the entry is
      * missing or not numeric, because the exception is only logged.
      */
     public int castPort;

     public static final String KEY_DURATION = "duration";
     public static final String KEY_POSITION = "position";
     public static final String KEY_READY_TO_PLAY = "readyToPlay";
     /**
      * Set only by a reverse "paused" push and cleared by a "playing" push; pause() sends only
      * while it is false and prepare() only while it is true.
      */
     public boolean paused = false;

     // Set when the reverse channel is upgraded before the control connection is ready.
     public boolean pendingPlay = false;

     /**
      * Passed with every listener.sendOption call made here; it only logs the option number and
      * its result.
      */
     public OptionCallback optionCallback;
     {
          optionCallback = new OptionCallback() {
               @Override
               public void onOptionResult(int option, String result) {
                    Logger.debug(TAG, "option : " + option + " result : " + result);
               }
          };
     }

     /**
      * Port and device id lookups fail independently: each exception is logged and init carries
      * on. initHandler needs this.context, so it must follow super.init.
      */
     @Override
     public void init(Context applicationContext, b_2 zenlerenAuthInfo, LelinkServiceInfo serviceInfo) {
          super.init(applicationContext, zenlerenAuthInfo, serviceInfo);
          try {
               deviceId = DeviceInfo.getInstance().getDeviceId();
          } catch (Exception e) {
               Logger.error(TAG, e);
          }

          try {
               // Integer.valueOf throws on a missing entry or non-numeric text; a value such as
               // "7100" becomes 7100.
               castPort = Integer.valueOf((String) zenlerenAuthInfo.d0().get("lelinkport"));
          } catch (Exception e) {
               Logger.error(TAG, e);
          }

          Logger.debug(TAG, "===>" + castPort);
          // Must run before start(), stop(), pause() or seek(), which all use handler without
          // checking it.
          this.initHandler();
          this.mirrorController = ContextHelper.createMirrorController(applicationContext);
     }

     @Override
     public void setCallback(PlayerCallback callback) {
          this.callback = callback;
     }

     /**
      * Pre-increments requestSeq so each request gets the next sequence number, then sets the
      * fixed user agent, the plist content type, the device id as "0x" plus the hex id, the
      * current sessionId, client info, that sequence and the given body length. Callers pass the
      * body's length, or 0 for the empty playback-info request.
      */
     public String buildRequest(RequestBuilder builder, int contentLength) {
          ++this.requestSeq;
          return builder.withDefaults().setUserAgent("HappyCast5,0/500.0").setContentType("application/plist+xml").setDeviceId("0x" + DeviceInfo.getInstance().getHexId()).setSessionId(this.sessionId).setClientInfo(DeviceInfo.getInstance().getClientInfo()).setSequence("" + this.requestSeq).setContentLength("" + contentLength).build(true);
     }

     /**
      * Called from restartPlayback right after schedulePlayTimeout, so this request's reply is
      * what can cancel the 3 s timeout (151) before it fires.
      */
     public void sendPlayOrder() {
          if (this.controlClient == null) {
               return;
          }

          // Mirror sessions (2) never send a play order, and no order is sent when playerInfo.getUrl()
          // is empty, since that value becomes content-location.
          if (2 == this.mediaType) {
               return;
          }

          if (TextUtils.isEmpty(this.playerInfo.getUrl())) {
               return;
          }

          String uuidValue = DeviceInfo.getInstance().getUuid();
          int startPosition = this.playerInfo.getStartPosition();
          // Negative start positions are clamped, so -5 is sent as 0.
          if (startPosition <= 0) {
               startPosition = 0;
          }

          String body;
          // Music and video send a one-item list with start position, uuid and URL; any other
          // type, which from restartPlayback can only be 103, is sent as image/url without a start
          // position.
          if (this.mediaType == 102 || this.mediaType == 101) {
               String mediaTypeName = "video";
               if (this.mediaType == 101) {
                    mediaTypeName = "music";
               }

               PlistWriter playbackWriter = new PlistWriter();
               playbackWriter.root.put("media-type", mediaTypeName);
               playbackWriter.putArray("items", 1).putArrayInt("items", 0, "start-position", startPosition).putArrayString("items", 0, "uuid", uuidValue).putArrayString("items", 0, "content-location", this.playerInfo.getUrl()).commitArray("items");
               body = playbackWriter.build();
          } else {
               PlistWriter imageWriter = new PlistWriter();
               imageWriter.root.put("media-type", "image/url");
               imageWriter.putArray("items", 1).putArrayString("items", 0, "uuid", DeviceInfo.getInstance().getUuid()).putArrayString("items", 0, "content-location", this.playerInfo.getUrl()).commitArray("items");
               body = imageWriter.build();
          }

          // MessageCodec.join puts the built header and the plist body into one request string.
          String request = MessageCodec.join(this.buildRequest(new RequestBuilder().play(), body.length()), body);
          Logger.debug("NewZenlerenPlayerControl", "content  :  " + new String(body));
          this.controlClient.send(new ResultCallback() {
               @Override
               public void onResult(String result) {
                    Logger.debug("NewZenlerenPlayerControl", "send play order result-->" + result);
                    // The check is a substring test on the raw reply, so any reply text containing
                    // "200" cancels the pending timeout.
                    if (result.contains("200") && NewZenlerenPlayerControl.this.handler != null) {
                         NewZenlerenPlayerControl.this.handler.removeMessages(151);
                    }

               }
          }, new byte[][]{request.getBytes()});
     }

     /**
      * Keeps at most one poll pending: the queued 120 is removed before a new one is posted 1 s
      * out. Image sessions (103) are never polled. Each reply handled while playing calls this
      * again, forming the poll loop.
      */
     public synchronized void scheduleDurationQuery() {
          if (this.handler != null && this.mediaType != 103) {
               Logger.debug(TAG, "get duration -->" + this.playing);

               try {
                    this.handler.removeMessages(120);
                    this.handler.sendEmptyMessageDelayed(120, 1000L);
               } catch (Exception e) {
                    Logger.error(TAG, e);
               }

          }
     }

     /**
      * Mirror sessions only stop the mirror controller. Otherwise the reverse channel is closed
      * and polling stopped before a stop plist is sent; the reply, whatever its text, zeroes
      * mediaType and calls onStop, and if released is already set it also frees the handler and
      * sockets from inside that callback.
      */
     @Override
     public void stop() {
          if (this.mirroring) {
               this.cancelMirrorSession();
          } else {
               String mediaTypeName = "";
               Logger.debug(TAG, "stop00---" + this.sessionId);
               if (this.controlClient != null) {
                    try {
                         if (this.reverseSocket != null) {
                              this.reverseSocket.close();
                         }

                         // If releaseResources has already cleared handler, this throws and the
                         // outer catch logs it, so no stop request is sent.
                         this.handler.removeMessages(120);
                         // Types without a case, including 0 after an earlier stop, leave
                         // media-type as the empty string.
                         switch (this.mediaType) {
                              case 101:
                                   mediaTypeName = "music";
                                   break;
                              case 102:
                                   mediaTypeName = "video";
                                   break;
                              case 103:
                                   mediaTypeName = "image/url";
                                   break;
                         }

                         PlistWriter stopWriter = new PlistWriter();
                         stopWriter.root.put("media-type", mediaTypeName);
                         stopWriter.root.put("uuid", DeviceInfo.getInstance().getUuid());
                         String stopBody = stopWriter.build();
                         String stopRequest = this.buildRequest(new RequestBuilder().stop(), stopBody.length()) + stopBody;
                         this.controlClient.send(new ResultCallback() {
                              @Override
                              public void onResult(String result) {
                                   try {
                                        Logger.debug("NewZenlerenPlayerControl", "stop result-->" + result);
                                        NewZenlerenPlayerControl.this.mediaType = 0;
                                        if (NewZenlerenPlayerControl.this.callback != null) {
                                             NewZenlerenPlayerControl.this.callback.onStop();
                                        }
                                   } catch (Exception e) {
                                        Logger.error("NewZenlerenPlayerControl", e);
                                   }

                                   if (NewZenlerenPlayerControl.this.released) {
                                        NewZenlerenPlayerControl.this.releaseResources();
                                   }

                              }
                         }, new byte[][]{stopRequest.getBytes()});
                    } catch (Exception e) {
                         Logger.error(TAG, e);
                    }
               }
          }
     }

     /**
      * Skipped while already paused. Polling stops before sending; a reply containing "200" clears
      * playing and schedules onPause 500 ms later through message 140, and any other reply calls
      * reportResult(2, 210020, 210012). paused itself waits for the receiver's "paused" push.
      */
     @Override
     public void pause() {
          if (this.controlClient != null && !this.paused) {
               this.handler.removeMessages(120);
               PlistWriter pauseWriter = new PlistWriter();
               pauseWriter.root.put("uuid", DeviceInfo.getInstance().getUuid());
               String requestBody = pauseWriter.build();
               String requestContent = MessageCodec.join(this.buildRequest(new RequestBuilder().pause(), requestBody.length()), requestBody);
               this.controlClient.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                         if (result.contains("200")) {
                              NewZenlerenPlayerControl.this.playing = false;
                              NewZenlerenPlayerControl.this.schedulePauseCheck();
                         } else {
                              NewZenlerenPlayerControl.this.reportResult(2, 210020, 210012);
                         }

                         Logger.debug("NewZenlerenPlayerControl", "pause result-->" + result);
                    }
               }, new byte[][]{requestContent.getBytes()});
          }
     }

     /**
      * Sends the resume request only while paused. A reply containing "200" schedules message 150,
      * which calls reportError(1) and onStart after 500 ms; any other reply calls reportResult(2,
      * 210040, 210012). paused is cleared later by the next "playing" push.
      */
     @Override
     public void prepare() {
          if (this.controlClient != null && this.paused) {
               PlistWriter resumeWriter = new PlistWriter();
               resumeWriter.root.put("uuid", DeviceInfo.getInstance().getUuid());
               String resumeBody = resumeWriter.build();
               String resumeRequest = MessageCodec.join(this.buildRequest(new RequestBuilder().resume(), resumeBody.length()), resumeBody);
               this.controlClient.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                         if (result.contains("200")) {
                              NewZenlerenPlayerControl.this.scheduleStateCheck();
                         } else {
                              NewZenlerenPlayerControl.this.reportResult(2, 210040, 210012);
                         }

                         Logger.debug("NewZenlerenPlayerControl", "resume result-->" + result);
                    }
               }, new byte[][]{resumeRequest.getBytes()});
          }
     }

     /**
      * Also cancels the play timeout (151): once a resume is confirmed or a first playing push
      * arrives, leaving it queued would still fire reportResult(0, 210010, 210012) up to 3 s
      * later.
      */
     public void scheduleStateCheck() {
          if (this.handler != null) {
               this.handler.removeMessages(150);
               this.handler.removeMessages(151);
               this.handler.sendEmptyMessageDelayed(150, 500L);
          }
     }

     /**
      * Removing first means a new play order always gets a fresh 3 s window rather than an older,
      * shorter one.
      */
     public void schedulePlayTimeout() {
          if (this.handler != null) {
               this.handler.removeMessages(151);
               this.handler.sendEmptyMessageDelayed(151, 3000L);
          }
     }

     /**
      * Debounces seeks: each call stops polling, drops any queued seek and queues a new one 300 ms
      * out, so several calls within 300 ms send only the last position; seek(45) sends
      * seek-position 45. Polling restarts from the seek reply.
      */
     @Override
     public void seek(int seekPosition) {
          if (this.controlClient != null) {
               this.handler.removeMessages(120);
               this.handler.removeMessages(130);
               // The Message is created without a target; sendMessageDelayed assigns this handler
               // as its target.
               Message message = Message.obtain((Handler) null, 130, seekPosition, 0);
               this.handler.sendMessageDelayed(message, 300L);
          }
     }

     /**
      * Only while playing or paused; sends a set-property request with prop-type volume and the
      * given level as an int value. The reply is only logged.
      */
     @Override
     public void setVolume(int volumeLevel) {
          if (this.controlClient != null && (this.playing || this.paused)) {
               PlistWriter volumeWriter = new PlistWriter();
               volumeWriter.root.put("prop-type", "volume");
               String volumeBody = volumeWriter.putInt("value", volumeLevel).build();
               String volumeRequest = MessageCodec.join(this.buildRequest(new RequestBuilder().setProperty(), volumeBody.length()), volumeBody);
               this.controlClient.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                         Logger.debug("NewZenlerenPlayerControl", "result-->" + result);
                         result.contains("200");
                    }
               }, new byte[][]{volumeRequest.getBytes()});
          }
     }

     /**
      * Removing first collapses a pause() reply and a paused push arriving close together into a
      * single onPause.
      */
     public void schedulePauseCheck() {
          if (this.handler != null) {
               this.handler.removeMessages(140);
               this.handler.sendEmptyMessageDelayed(140, 500L);
          }
     }

     /**
      * Sends a volume "decrease" event, not a property change, and only while playing or paused;
      * the reply is only logged.
      */
     @Override
     public void mute() {
          if (this.controlClient != null && (this.playing || this.paused)) {
               PlistWriter volumeEventWriter = new PlistWriter();
               volumeEventWriter.root.put("type", "volume");
               volumeEventWriter.root.put("event", "decrease");
               String volumeEventBody = volumeEventWriter.build();
               String volumeEventRequest = MessageCodec.join(this.buildRequest(new RequestBuilder().event(), volumeEventBody.length()), volumeEventBody);
               this.controlClient.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                         Logger.debug("NewZenlerenPlayerControl", "subVolume result-->" + result);
                         result.contains("200");
                    }
               }, new byte[][]{volumeEventRequest.getBytes()});
          }
     }

     /**
      * Bound to the main looper, so every message below runs on the main thread. All cases share
      * one try, so an exception such as a null controlClient after release is logged rather than
      * thrown.
      */
     public final void initHandler() {
          this.handler = new Handler(this.context.getMainLooper()) {
               @Override
               public void handleMessage(Message message) {
                    super.handleMessage(message);

                    try {
                         switch (message.what) {
                              case 120:
                                   Logger.info("NewZenlerenPlayerControl", "-------------> play state " + NewZenlerenPlayerControl.this.playing);
                                   // Empty-body playback-info request. A reply ending in "failed"
                                   // is not parsed, and because rescheduling happens in
                                   // parseDurationResult, polling then stops until something calls
                                   // scheduleDurationQuery again.
                                   String request = NewZenlerenPlayerControl.this.buildRequest(new RequestBuilder().playbackInfo(), 0);
                                   Logger.info("NewZenlerenPlayerControl", "----------- handler start get duration  ----------");
                                   NewZenlerenPlayerControl.this.controlClient.send(new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {
                                             Logger.debug("NewZenlerenPlayerControl", NewZenlerenPlayerControl.this.playing + "  get dration result-->" + result);
                                             if (!result.endsWith("failed")) {
                                                  NewZenlerenPlayerControl.this.parseDurationResult(result);
                                             }
                                        }
                                   }, new byte[][]{request.getBytes()});
                                   return;
                              case 130:
                                   PlistWriter seekWriter = new PlistWriter();
                                   seekWriter.root.put("type", "position");
                                   seekWriter.root.put("uuid", DeviceInfo.getInstance().getUuid());
                                   // arg1 holds the position captured by seek().
                                   seekWriter.putInt("seek-position", message.arg1);
                                   String seekBody = seekWriter.build();
                                   String seekRequest = NewZenlerenPlayerControl.this.buildRequest(new RequestBuilder().seek(), seekBody.length()) + seekBody;
                                   NewZenlerenPlayerControl.this.controlClient.send(new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {
                                             // Polling restarts after any seek reply, success or
                                             // not.
                                             NewZenlerenPlayerControl.this.scheduleDurationQuery();
                                             Logger.debug("NewZenlerenPlayerControl", "seek callback result-->" + result);
                                             result.contains("200");
                                        }
                                   }, new byte[][]{seekRequest.getBytes()});
                                   return;
                              case 140:
                                   if (NewZenlerenPlayerControl.this.callback != null) {
                                        NewZenlerenPlayerControl.this.callback.onPause();
                                   }

                                   return;
                              // Reached 500 ms after a confirmed resume or a first playing push.
                              case 150:
                                   NewZenlerenPlayerControl.this.reportError(1);
                                   if (NewZenlerenPlayerControl.this.callback != null) {
                                        NewZenlerenPlayerControl.this.callback.onStart();
                                   }
                                   break;
                              // Cancelled by a "200" play reply or by scheduleStateCheck; reaching
                              // here means neither happened within 3 s, or the connect result was
                              // unknown.
                              case 151:
                                   NewZenlerenPlayerControl.this.reportResult(0, 210010, 210012);
                                   break;
                              // 152 and any unknown code do nothing.
                              case 152:
                              default:
                                   return;
                              // The socket was given its request and reverseCallback in
                              // sendReverseRequest, so starting it sends the upgrade.
                              case 153:
                                   if (NewZenlerenPlayerControl.this.reverseSocket != null) {
                                        NewZenlerenPlayerControl.this.reverseSocket.start();
                                   }
                                   break;
                              // Posted by connectCallback or reverseCallback once both channels
                              // are ready.
                              case 154:
                                   NewZenlerenPlayerControl.this.restartPlayback();
                         }
                    } catch (Exception e) {
                         Logger.error(TAG, e);
                    }

               }
          };
     }

     /**
      * Does nothing unless playing; when playing, it reschedules the next poll at the end even for
      * empty or unparseable replies, so polling continues until playing is cleared or the handler
      * is released. The reply is decoded with AppInfoHelper before parsing, and a dict containing
      * readyToPlay is skipped. An update needs both values above zero: duration "300.5" and
      * position "12" give onPositionUpdate(300, 12), while position "0" at the very start gives
      * none.
      */
     public final void parseDurationResult(String result) {
          if (this.playing) {
               if (!TextUtils.isEmpty(result)) {
                    try {
                         // A root that is not a dictionary throws ClassCastException, which the
                         // outer catch logs.
                         PlistDict resultDict = (PlistDict) PlistParser.parse(AppInfoHelper.decode(result.getBytes()));
                         if (!resultDict.containsKey("readyToPlay")) {
                              String durationStr = "0";
                              if (resultDict.containsKey("duration")) {
                                   durationStr = resultDict.get("duration").toString();
                              }

                              String positionStr = "0";
                              if (resultDict.containsKey("position")) {
                                   positionStr = resultDict.get("position").toString();
                              }

                              try {
                                   if (Float.valueOf(durationStr) > 0.0F && Float.valueOf(positionStr) > 0.0F) {
                                        if (this.handler != null && this.handler.hasMessages(120)) {
                                             this.handler.removeMessages(120);
                                        }

                                        this.duration = Float.valueOf(durationStr);
                                        this.position = Float.valueOf(positionStr);
                                        if (this.callback != null) {
                                             Logger.info("NewZenlerenPlayerControl", "reverse to uiduration : " + durationStr +
                                                     "position : " + positionStr);
                                             this.callback.onPositionUpdate((int) this.duration, (int) this.position);
                                        }
                                   }
                              } catch (Exception e) {
                                   Logger.error(TAG, e);
                              }
                         }
                    } catch (Exception e) {
                         Logger.error(TAG, e);
                    }
               }

               this.scheduleDurationQuery();
          }
     }

     /**
      * Resets every per-session value before connecting: a new sessionId, mediaType from
      * playerInfo, all queued messages dropped, playing and pendingPlay cleared, the optional
      * session code, and both sockets closed. Mirror sessions go straight to restartPlayback;
      * others send player info, connect according to htv and send the reverse request, and
      * playback starts later from MSG_START_PLAY.
      */
     @Override
     public synchronized void start() {
          this.pendingPlay = false;
          this.sessionId = IdGenerator.newId();
          this.mediaType = this.playerInfo.getType();
          // Dropping every message keeps timers from the previous session, such as a poll, a play
          // timeout or a reverse start, from firing into the new one.
          this.handler.removeCallbacksAndMessages((Object) null);
          this.playing = false;
          Object sessionCodeValue = this.playerInfo.getOption(65542, (Object) null);
          if (sessionCodeValue != null) {
               this.sessionCode = sessionCodeValue.toString();
          }

          this.controlClient.close();
          if (this.reverseSocket != null) {
               this.reverseSocket.close();
          }

          if (2 == this.mediaType) {
               Logger.info(TAG, "mirror play check");
               this.restartPlayback();
          } else {
               this.sendPlayerInfo();
               // With htv absent or outside "0" to "2", neither socket is recreated or connected
               // here.
               if (!TextUtils.isEmpty((CharSequence) this.browser.d0().get("htv"))) {
                    String htv = (String) this.browser.d0().get("htv");
                    int connectMode;
                    switch (htv) {
                         case "0":
                              connectMode = 0;
                              break;
                         case "1":
                              connectMode = 1;
                              break;
                         case "2":
                              connectMode = 2;
                              break;
                         default:
                              connectMode = -1;
                              break;
                    }

                    // "0" connects without session data, "1" and "2" pass the session id and code.
                    switch (connectMode) {
                         case 0:
                              this.reverseSocket = new ReverseSocket(this.browser.G(), this
                                      .castPort);
                              this.controlClient.connect(this.browser.G(), this.castPort, this
                                      .connectCallback);
                              break;
                         case 1:
                         case 2:
                              this.reverseSocket = new ReverseSocket(this.browser.G(), this
                                      .castPort, this.sessionId, this.sessionCode);
                              this.controlClient.connectWithSession(this.browser.G(), this.castPort, this
                                      .sessionId, this.sessionCode, this.connectCallback);
                    }
               }

               this.sendReverseRequest();
          }
     }

     public final void sendPlayerInfo() {
          // Option 1 is sent whenever the player-info bean is present. It is tagged with this
          // session id and the device uuid.
          if (null != this.playerInfo.l0()) {
               PlayerInfoBean pb =  this.playerInfo.l0();
               pb.C(this.playerInfo.d0());
               pb.M(1);
               pb.P(this.sessionId);
               pb.G(this.playerInfo.i0());
               pb.V(DeviceInfo.getInstance().getUuid());
               if (this.listener != null) {
                    this.listener.sendOption(this.optionCallback, 1, pb);
               }
          }

          // The second bean, when present, receives the device uuid through W and is sent as
          // option 2; both options go out only when listener is set.
          if (null != this.playerInfo.j0()) {
               this.playerInfo.j0().W(DeviceInfo.getInstance().getUuid());
               if (this.listener != null) {
                    this.listener.sendOption(this.optionCallback, 2, this.playerInfo.j0());
               }
          }

     }

     /**
      * Stops polling first. Mirror (2) starts mirroring with sessionCode; 101 to 103 end any
      * running mirror, arm the 3 s timeout and then send the play order, in that order so a quick
      * "200" reply finds the timeout to cancel. Other types, such as 0 after a stop, do nothing.
      */
     public final void restartPlayback() {
          this.handler.removeMessages(120);
          switch (this.mediaType) {
               case 2:
                    this.startMirrorFromIntent(this.sessionCode);
                    return;
               case 101:
               case 102:
               case 103:
                    if (this.mirroring) {
                         this.cancelMirrorSession();
                    }

                    this.schedulePlayTimeout();
                    this.sendPlayOrder();
               default:
          }
     }

     /**
      * Builds the upgrade POST with purpose "event", Connection: Upgrade and an empty body, hands
      * it to the reverse socket with reverseCallback, and starts the socket through message 153
      * after 50 ms for images (103) or 600 ms otherwise. reverseSocket must be non-null here.
      */
     public final void sendReverseRequest() {
          RequestBuilder reverseBuilder = new RequestBuilder();
          reverseBuilder.requestLine = "POST /zenleren-reverse HTTP/1.1\r\n";
          byte[] reverseRequest = reverseBuilder.withDefaults()
                  .setUserAgent("HappyCast5,0/500.0").setDeviceId("0x" + DeviceInfo.getInstance().getHexId())
                  .setSessionId(this.sessionId).setPurpose("event").setConnection("Upgrade").setContentLength("0").buildBytes(true);
          this.reverseSocket.prepare(this.reverseCallback, reverseRequest);
          this.handler.removeMessages(153);
          this.handler.sendEmptyMessageDelayed(153, this.mediaType == 103 ? 50L : 600L);
     }

     /**
      * "success" posts MSG_START_PLAY only if the reverse upgrade arrived first and set
      * pendingPlay; otherwise reverseCallback starts playback when the upgrade arrives. "603" and
      * "453" report onError(210010, 211026) and onError(210010, 211027); any other non-success
      * text posts the play-timeout message at once.
      */
     public ConnectionManager.ConnectListener connectCallback = new ConnectionManager.ConnectListener() {
          @Override
          public void onResult(String result) {
               Logger.debug(TAG, "connect callback " + result);
               if (result.equals("success") && NewZenlerenPlayerControl.this.pendingPlay) {
                    if (NewZenlerenPlayerControl.this.handler != null) {
                         NewZenlerenPlayerControl.this.handler.sendEmptyMessage(MSG_START_PLAY);
                    }

               } else if (result.equals("603")) {
                    if (NewZenlerenPlayerControl.this.callback != null) {
                         NewZenlerenPlayerControl.this.callback.onError(210010, 211026);
                    }

               } else if (result.equals("453")) {
                    if (NewZenlerenPlayerControl.this.callback != null) {
                         NewZenlerenPlayerControl.this.callback.onError(210010, 211027);
                    }

               } else {
                    if (!result.equals("success")) {
                         if (NewZenlerenPlayerControl.this.handler != null) {
                              NewZenlerenPlayerControl.this.handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
                         }
                    }

               }
          }
     };

     /**
      * Receives every reply on the reverse socket, both the upgrade answer and the later state
      * pushes.
      */
     public ResultCallback reverseCallback = new ResultCallback() {
          @Override
          public void onResult(String result) {
               // The upgrade answer starts playback once the control connection is up.
               if (result.contains(PROTOCOL_SWITCH)) {
                    if (NewZenlerenPlayerControl.this.controlClient != null && NewZenlerenPlayerControl.this.controlClient.isConnected()) {
                         NewZenlerenPlayerControl.this.handler.sendEmptyMessage(MSG_START_PLAY);
                    } else {
                         // The control connection is not up yet; connectCallback posts
                         // MSG_START_PLAY when it reports success.
                         NewZenlerenPlayerControl.this.pendingPlay = true;
                    }
               } else {
                    this.handleReverseResult(result);
               }
          }

          // Being a synchronized method of the anonymous callback, it locks that callback object,
          // not the player. Checks run in order: photohide text, then duration and position, then
          // stoptype, then state; a handled stoptype returns before state is read.
          public final synchronized void handleReverseResult(String result) {
               Logger.debug("NewZenlerenPlayerControl", "---------------->" + result);
               if (result.contains(KEY_PHOTO_HIDE)) {
                    if (NewZenlerenPlayerControl.this.callback != null) {
                         NewZenlerenPlayerControl.this.callback.onStop();
                    }

                    Logger.debug("NewZenlerenPlayerControl", "on PHOTO_HIDE");
                    NewZenlerenPlayerControl.this.resetPlayback();
               } else {
                    PlistDict parsedResult = null;

                    try {
                         // Raw bytes are parsed directly, unlike parseDurationResult, which
                         // decodes first; a parse error or a non-dictionary root
                         // (ClassCastException) is logged and the push is dropped.
                         parsedResult = (PlistDict) PlistParser.parse(result.getBytes());
                    } catch (Exception e) {
                         Logger.error(TAG, e);
                         return;
                    }

                    if (parsedResult != null) {
                         String durationStr = "0";
                         if (parsedResult.containsKey(KEY_DURATION)) {
                              durationStr = parsedResult.get(KEY_DURATION).toString();
                         }

                         String positionStr = "0";
                         if (parsedResult.containsKey(KEY_POSITION)) {
                              positionStr = parsedResult.get(KEY_POSITION).toString();
                         }

                         try {
                              // Both values must parse as whole numbers above zero: "120" and "30"
                              // update to 120 and 30, while "120.5" throws, is logged, and leaves
                              // the old values, with stoptype and state still processed.
                              if (Integer.valueOf(durationStr) > 0 && Integer.valueOf(positionStr) > 0) {
                                   if (NewZenlerenPlayerControl.this.handler != null && NewZenlerenPlayerControl
                                           .this.handler.hasMessages(NewZenlerenPlayerControl.MSG_GET_DURATION)) {
                                        NewZenlerenPlayerControl.this.handler.removeMessages(NewZenlerenPlayerControl
                                                .MSG_GET_DURATION);
                                   }

                                   NewZenlerenPlayerControl.this.duration = Float.valueOf(durationStr);
                                   NewZenlerenPlayerControl.this.position = Float.valueOf(positionStr);
                                   if (NewZenlerenPlayerControl.this.callback != null) {
                                        Logger.debug("NewZenlerenPlayerControl", "reverse to uiduration : " + durationStr +
                                                "position : " + positionStr);
                                        NewZenlerenPlayerControl.this.callback.onPositionUpdate((int) NewZenlerenPlayerControl.this.duration,
                                                (int) NewZenlerenPlayerControl.this.position);
                                   }
                              }
                         } catch (Exception e) {
                              Logger.error(TAG, e);
                         }

                         // Any stoptype zeroes mediaType, even one other than the two handled
                         // values.
                         if (parsedResult.containsKey(KEY_STOP_TYPE)) {
                              NewZenlerenPlayerControl.this.mediaType = 0;
                              String stopType = parsedResult.get(KEY_STOP_TYPE).toString();
                              if (TextUtils.equals(stopType, STOP_MEDIA_COMPLETION)) {
                                   if (NewZenlerenPlayerControl.this.callback != null) {
                                        NewZenlerenPlayerControl.this.callback.onCompletion();
                                        Logger.debug("NewZenlerenPlayerControl", "on completion");
                                        NewZenlerenPlayerControl.this.resetPlayback();
                                        return;
                                   }
                              } else if (TextUtils.equals(stopType, STOP_PHONE_VIDEO_HIDE)) {
                                   if (NewZenlerenPlayerControl.this.callback != null) {
                                        NewZenlerenPlayerControl.this.callback.onStop();
                                   }

                                   Logger.debug("NewZenlerenPlayerControl", "on stop");
                                   NewZenlerenPlayerControl.this.resetPlayback();
                                   return;
                              }
                         }

                         String stateStr;
                         byte stateValue;
                         // A push without a state key changes no flags.
                         if (parsedResult.containsKey(KEY_STATE)) {
                              stateStr = parsedResult.get(KEY_STATE).toString();
                              stateValue = -1;
                              switch (stateStr) {
                                   case STATE_STOPPED:
                                        stateValue = 3;
                                        break;
                                   case STATE_PAUSED3:
                                        stateValue = 2;
                                        break;
                                   case STATE_PLAYING3:
                                        stateValue = 0;
                                        break;
                                   case STATE_ERROR2:
                                        stateValue = 4;
                                        break;
                                   case STATE_LOADING:
                                        stateValue = 1;
                                        break;
                                   default:
                                        break;
                              }

                              switch (stateValue) {
                                   case 0:
                                        // Only the first playing push after not playing schedules
                                        // onStart (which also cancels the play timeout) and
                                        // restarts polling; repeated playing pushes just keep the
                                        // flags set.
                                        if (!NewZenlerenPlayerControl.this.playing) {
                                             NewZenlerenPlayerControl.this.scheduleStateCheck();
                                             NewZenlerenPlayerControl.this.scheduleDurationQuery();
                                        }

                                        NewZenlerenPlayerControl.this.paused = false;
                                        NewZenlerenPlayerControl.this.playing = true;
                                        Logger.info("NewZenlerenPlayerControl", "--- PLAYING ---");
                                        break;
                                   case 1:
                                        NewZenlerenPlayerControl.this.playing = false;
                                        if (NewZenlerenPlayerControl.this.callback != null) {
                                             NewZenlerenPlayerControl.this.callback.onLoading();
                                        }

                                        Logger.info("NewZenlerenPlayerControl", "LOADING");
                                        break;
                                   case 2:
                                        Logger.info("NewZenlerenPlayerControl", "PAUSED " + NewZenlerenPlayerControl.this.playing);
                                        // onPause is scheduled only on a change from playing, and
                                        // playing is cleared just below, so repeated paused pushes
                                        // do not repeat it.
                                        if (NewZenlerenPlayerControl.this.playing) {
                                             NewZenlerenPlayerControl.this.schedulePauseCheck();
                                        }

                                        NewZenlerenPlayerControl.this.paused = true;
                                        NewZenlerenPlayerControl.this.playing = false;
                                        break;
                                   // A stop whose reason is "ended" is reported as onCompletion;
                                   // any other stop as onStop. Both reset playback.
                                   case 3:
                                        NewZenlerenPlayerControl.this.mediaType = 0;
                                        if (parsedResult.containsKey(KEY_REASON) && TextUtils
                                                .equals(parsedResult.get(KEY_REASON).toString(), STATE_ENDED)) {
                                             if (NewZenlerenPlayerControl.this.callback != null) {
                                                  NewZenlerenPlayerControl.this.callback.onCompletion();
                                             }

                                             NewZenlerenPlayerControl.this.resetPlayback();
                                             return;
                                        }

                                        if (NewZenlerenPlayerControl.this.callback != null) {
                                             NewZenlerenPlayerControl.this.callback.onStop();
                                        }

                                        Logger.info("NewZenlerenPlayerControl", "state on stop---------");
                                        NewZenlerenPlayerControl.this.resetPlayback();
                                        break;
                                   // An error push resets playback without calling any callback.
                                   case 4:
                                        Logger.debug("NewZenlerenPlayerControl", "ERROR");
                                        NewZenlerenPlayerControl.this.resetPlayback();
                              }
                         }

                    }
               }
          }
     };

     /**
      * Clearing mirroring first makes later stop() calls take the non-mirror path.
      */
     public void cancelMirrorSession() {
          this.mirroring = false;
          if (this.mirrorController != null) {
               this.mirrorController.stop();
          }
     }

     /**
      * Sends a volume "increase" event, the counterpart of mute(), only while playing or paused;
      * the reply is only logged.
      */
     @Override
     public void skip() {
          if (this.controlClient != null && (this.playing || this.paused)) {
               PlistWriter skipWriter = new PlistWriter();
               skipWriter.root.put("type", "volume");
               skipWriter.root.put("event", "increase");
               String skipBody = skipWriter.build();
               String skipRequest = MessageCodec.join(this.buildRequest(new RequestBuilder().event(), skipBody.length()), skipBody);
               this.controlClient.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                         Logger.debug("NewZenlerenPlayerControl", "addVolume result-->" + result);
                         result.contains("200");
                    }
               }, new byte[][]{skipRequest.getBytes()});
          }
     }

     /**
      * Forwarded to the listener as option 5; nothing is sent when no listener is set.
      */
     @Override
     public void setDanmakuProperty(DanmakuPropertyBean danmakuPropertyBean) {
          if (this.listener != null) {
               this.listener.sendOption(this.optionCallback, 5, danmakuPropertyBean);
          }

     }

     /**
      * Forwarded as option 6 together with the device uuid, only when a listener is set.
      */
     @Override
     public void setExtra(Object object) {
          if (this.listener != null) {
               this.listener.sendOption(this.optionCallback, 6, object, DeviceInfo.getInstance().getUuid());
          }

     }

     /**
      * Drops every queued message and nulls handler, controlClient and reverseSocket. It is
      * reached from release() and, when released is set, from the stop reply, so it can run twice;
      * the null checks make a second run do nothing but clear playing.
      */
     public final void releaseResources() {
          if (this.handler != null) {
               this.handler.removeCallbacksAndMessages((Object) null);
               this.handler = null;
          }

          if (this.controlClient != null) {
               this.controlClient.close();
               this.controlClient = null;
          }

          if (this.reverseSocket != null) {
               this.reverseSocket.close();
               this.reverseSocket = null;
          }

          this.playing = false;
     }

     @Override
     public synchronized void release() {
          // The base class's release runs before the handler and sockets are freed.
          super.release();
          this.releaseResources();
     }

     /**
      * Ends the current item locally: clears playing, closes the reverse socket while keeping the
      * object, and stops polling. The control connection stays open and paused is left as it was.
      */
     public void resetPlayback() {
          this.playing = false;
          if (this.reverseSocket != null) {
               this.reverseSocket.close();
          }

          if (this.handler != null) {
               Logger.debug(TAG, "stop get duration -->" + this.playing);
               this.handler.removeMessages(120);
          }

     }
}
