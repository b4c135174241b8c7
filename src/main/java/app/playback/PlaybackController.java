/*
 * Drives playback of recorded video: a start call asks the business SDK to stream footage into a
 * preview callback. That callback opens a player port when a stream header arrives, feeds each
 * data packet into the player, and on stream end or a failed open posts a message to a main-thread
 * handler. The playPort field is the shared state: -1 means no port is open, and controlPlayer,
 * controlPlayerDouble, setPlaybackSpeed and capturePicture return failure while it is -1.
 * stopPlayback sets stopRequested before asking the SDK to stop, so a feed loop still retrying a
 * packet exits, and then closePlayer releases the port in a fixed order.
 */
package app.playback;

import android.hikvision.padsdk.JNIBusiness;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIPreviewCallBack;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNITimeSeg;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import app.task.PlaybackBufferTask;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.DateUtils;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.playback.PlaybackPresenter;

import java.util.Calendar;
import java.util.Date;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 回放控制类
 */
public class PlaybackController {
   private PlaybackListener eventListener;
   private StopListener stopListener;
   private SurfaceHolder surfaceHolder;
   private JNIBusiness businessApi;
   private JNIDevObj devObj;
   private Player player;
   private TimeListener timeListener;
   private int playPort = -1;// 播放通道号
   /**
    * Set true only when openPlayer finishes; cleared by closePlayer and on open failures.
    * startPlayback reads it together with playPort to detect a failed open.
    */
   private boolean playing = false;
   /**
    * Task started at stream end or by startCancelBuffer; after each cancel the field is nulled and
    * a new task is built.
    */
   private PlaybackBufferTask cancelBufferTask = null;
   // 回放类型：决定播放速度的来源和停止回放的方式
   private int playbackType = 0;
   /**
    * Created once by getPreviewCallBack and reused for every start until release clears it.
    */
   private JNIPreviewCallBack previewCallBack = null;
   // 已请求停止时不再重试 inputData
   private boolean stopRequested = false;
   /**
    * Runs on the main looper so the SDK callback thread can hand work off: what 0 is posted at
    * stream end, and what 1 when opening the player for a header fails.
    */
   private Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 0:
               // Any running task is cancelled first; cancelBufferTask() nulls the field, so the
               // check below always builds a new task bound to the current player and port.
               if (cancelBufferTask !=
                  null) {
                  cancelBufferTask();
               }
               CallerLog.logInfoSimple("mHandler JNI_STREAM_TYPE_END ");
               if (cancelBufferTask == null) {
                  cancelBufferTask = new
                     PlaybackBufferTask(player, playPort);
               }
               cancelBufferTask.execute();
               break;
            case 1:
               // The stop listener hears of the failed open before the controller stops the SDK
               // stream and closes any port.
               if (stopListener != null) {
                  stopListener.onStop();
               }
               stopPlayback();
               break;
         }
      }
   };
   /**
    * Registered on every port that openPlayer opens; its body does nothing with the decoded
    * frames.
    */
   private PlayerCallBack.PlayerDecodeCB decodeCallBack = new PlayerCallBack.PlayerDecodeCB() {
      @Override
      public void onDecode(int port, byte[] data, int size, int width, int height, int stamp, int type,
                           int reserved) {
      }
   };

   /**
    * Returns -1 when no channel matches captureType, the fillStorageConfig result unchanged when
    * it is 8081, the savePlaybackPicture result when the fill returns 0, and -1 for any other fill
    * result. The filled config is pushed to the business SDK before saving, and the result of that
    * push is only logged.
    */
   private int savePicture(byte[] bytes, int captureType) {
      if (AppState.getInstance().findChannelById(captureType) == null) {
         return -1;
      }
      JNIStorageCfg storageCfg = new JNIStorageCfg();
      int storageFlag = AppUtil.fillStorageConfig(storageCfg);
      CallerLog.logInfoSimple(" getBmp getStorageCfg flag --> " +
                              storageFlag);
      if (storageFlag == 8081) {
         return storageFlag;
      }
      if (storageFlag == 0) {
         int setStorageCfgResult =
            AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
         CallerLog.logInfoSimple("savePicture setStorageCfgResult --> " + setStorageCfgResult);
         int function =
            businessApi.savePlaybackPicture(bytes, bytes.length, null);
         CallerLog.logInfoSimple("savePlaybackPicture return result --> " + function);
         return function;
      }
      CallerLog.logInfoCaller("getBmp flag --> " + storageFlag);
      return -1;
   }

   /**
    * Maps a speed code onto player steps: 1 makes two slow steps, 2 one slow step, 8 one fast step
    * and 16 two fast steps. Any other code returns false without touching the player. It is called
    * right after a header opens a port, with the speed read from the presenter that matches
    * playbackType.
    */
   private boolean setPlaybackSpeed(int speed) {
      CallerLog.logInfoSimple("setPlaybackSpeed will speed --> " +
                              speed);
      boolean result = false;
      if (this.playPort == -1) {
         CallerLog.logInfoCaller("setPlaybackSpeed mPlayPort is -1 ");
         return false;
      }
      switch (speed) {
         case 1:
            result = controlPlayerDouble(2);
            break;
         case 2:
            result = player.slow(this.playPort);
            if (!result) {
               CallerLog.logInfoSimple("slowError --> " +
                                       player.getLastError(this.playPort));
               return false;
            }
            break;
         case 8:
            result = player.fast(this.playPort);
            if (!result) {
               CallerLog.logInfoCaller(" fastError --> " +
                                       player.getLastError(this.playPort));
               return false;
            }
            break;
         case 16:
            result = controlPlayerDouble(5);
            break;
      }
      return result;
   }

   /**
    * Releases the port in this order: stop, switch off hardware decoding if the decoder type is 1,
    * close the stream, free the port. A failing step is logged and the next step still runs.
    * playPort ends at -1 so a later header can open a fresh port, and playing is cleared even when
    * there is no port or player.
    */
   private void closePlayer() {
      this.playing = false;
      if (this.playPort == -1) {
         CallerLog.logInfoSimple("closePlayer mPlayPort is -1 ");
         return;
      } else if (this.player == null) {
         CallerLog.logInfoSimple("closePlayer mPlaySDK is null ");
         return;
      }
      if (!this.player.stop(playPort)) {
         CallerLog.logInfoCaller("closePlayer stopError --> " +
                                 player.getLastError(this.playPort));
      }
      if (this.player.getDecoderType(this.playPort) ==
          1) {
         if (!this.player.setHardDecode(this.playPort, 0)) {
            CallerLog.logInfoCaller("closePlayer setHardDecodeError --> " +
                                    player.getLastError(this.playPort));
         }
      }
      if (!this.player.closeStream(this.playPort)) {
         CallerLog.logInfoCaller("closePlayer closeStreamError --> " +
                                 player.getLastError(this.playPort));
      }
      if (!this.player.freePort(this.playPort)) {
         CallerLog.logInfoCaller("closePlayer freePortError --> " +
                                 player.getLastError(this.playPort));
      }
      this.playPort = -1;
   }

   /**
    * Builds the stream callback lazily. The SDK calls it with type header, data or end. A failed
    * open at the header and the stream end both fall through to handler.sendMessage; successful
    * opens, data packets and unknown types return early.
    */
   private JNIPreviewCallBack getPreviewCallBack() {
      if (previewCallBack == null) {
         previewCallBack = new JNIPreviewCallBack() {
            public void fPreviewCallBack(int iLoginID, int iDataType, byte[] iData,
                                         int iDataLen) {
               Message msg;
               // 1：码流头，2：码流数据，3：码流结束
               if (JNIPreviewCallBack.JNI_STREAM_TYPE_HEADER == iDataType) {
                  CallerLog.logInfoSimple("receive header --> " +
                                          DateUtils.formatDate(new Date()));
                  // First header of a stream, so a port is opened directly.
                  if (playPort == -1) {
                     if (openPlayer(iData,
                                    iDataLen)) {
                        if (eventListener != null) {
                           eventListener.onPlayStopped();
                        }
                        // The speed source depends on playbackType; a value outside 0 to 3 applies
                        // no speed.
                        if (playbackType == 0) {
                           setPlaybackSpeed(PlaybackPresenter.getCurSpeed());
                        } else if (playbackType == 1) {
                           setPlaybackSpeed(com.hikvision.keyboards.ui.videowall.playback.PlaybackPresenter.getPlaySpeed());
                        }else if (playbackType == 2){
                           setPlaybackSpeed(com.hikvision.keyboards.ui.hcserver.hcback.PlaybackPresenter.getPlaySpeed());
                        } else if (playbackType == 3) {
                           setPlaybackSpeed(com.hikvision.keyboards.ui.base.playback.PlaybackController.getPlaySpeed());
                        }
                        // Cleared so that data packets for the new stream are retried again after
                        // an earlier stop request.
                        stopRequested = false;
                        return;
                     } else {
                        playing = false;
                        CallerLog.logInfoCaller("openPlayer fail!");
                        // what 1 makes the handler notify the stop listener and stop playback on
                        // the main thread.
                        msg = new Message();
                        msg.what = 1;
                     }
                  } else {
                     CallerLog.logInfoSimple("mPlayBackCallback JNI_STREAM_TYPE_HEADER mPlayPort mPlayPort != -1");
                     // A new header arrived while a port is open, so the old port is closed first;
                     // otherwise openPlayer would refuse, because playPort is not -1.
                     closePlayer();
                     if (openPlayer(iData,
                                    iDataLen)) {
                        if (eventListener != null) {
                           eventListener.onPlayStopped();
                        }
                        if (playbackType == 0) {
                           setPlaybackSpeed(PlaybackPresenter.getCurSpeed());
                        } else if (playbackType == 1) {
                           setPlaybackSpeed(com.hikvision.keyboards.ui.videowall.playback.PlaybackPresenter.getPlaySpeed());
                        }else if (playbackType == 2){
                           setPlaybackSpeed(com.hikvision.keyboards.ui.hcserver.hcback.PlaybackPresenter.getPlaySpeed());
                        } else if (playbackType == 3) {
                           setPlaybackSpeed(com.hikvision.keyboards.ui.base.playback.PlaybackController.getPlaySpeed());
                        }
                        stopRequested = false;
                        return;
                     } else {
                        playing = false;
                        CallerLog.logInfoCaller("openPlayer fail!");
                        msg = new Message();
                        msg.what = 1;
                     }
                  }
               } else if (JNIPreviewCallBack.JNI_STREAM_TYPE_DATA == iDataType) {
                  // Data that arrives with no open port is dropped, and playback is marked as not
                  // playing.
                  if (playPort == -1) {
                     playing = false;
                     CallerLog.logInfoCaller("JNI_STREAM_TYPE_DATA mPlayPort is -1");
                     return;
                  }
                  boolean flag = false;
                  int error = 1;
                  // Blocks the SDK callback thread until the player accepts the packet. Each
                  // failure waits 200 ms. Last error 11 retries without counting, while any other
                  // error counts, and the ninth counted failure drops the packet (error goes 1, 2,
                  // ... 10). A stop request ends the loop on its next pass.
                  do {
                     flag = player.inputData(playPort,
                                             iData,
                                             iDataLen);
                     if (stopRequested)
                        flag = true;// 已请求停止，不再重试
                     if (!flag) {
                        try {
                           Thread.sleep(200L);
                        } catch (InterruptedException e) {
                           e.printStackTrace();
                        }
                        // 错误码 11 时持续重试，不计次数
                        if (player.getLastError(playPort) ==
                            11) {
                           continue;
                        }
                        error++;
                        if (error == 10) {
                           flag = true;
                           error = 1;
                           CallerLog.logInfoSimple("play sdk inputData occur error:" +
                                                   player.getLastError(playPort));
                        }
                     }
                  }
                  while (!flag);
                  return;
               } else if (JNIPreviewCallBack.JNI_STREAM_TYPE_END == iDataType) {
                  // what 0 makes the handler restart the buffer task on the main thread.
                  msg = new Message();
                  msg.what = 0;
               } else {
                  return;
               }
               handler.sendMessage(msg);
            }
         };
      }
      return
         previewCallBack;
   }

   /**
    * Opens a player port for a stream header and starts rendering to surfaceHolder. It returns
    * false at once if a port is already open. If openStream fails the port is freed; if play fails
    * the stream is closed and the port freed. Both cases reset playPort to -1.
    */
   private boolean openPlayer(byte[] iData, int iDataLen) {
      boolean flag;
      if (this.playPort != -1) {
         CallerLog.logInfoCaller("openPlayer mPlayPort != -1 ");
         return false;
      } else {
         this.playPort = this.player.getPort();
         CallerLog.logInfoSimple("openPlayer mPlayPort --> " +
                                 this.playPort);
         if (this.playPort < 0) {
            CallerLog.logInfoCaller("openPlayer mPlayPort < 0");
            return false;
         }
         flag = this.player.setStreamOpenMode(playPort, 1);
         if (!flag) {
            CallerLog.logInfoCaller("openPlayer setStreamOpenModeError --> " + player.getLastError(playPort));
            return false;
         }
         if (devObj != null) {
            String validateCode = devObj.validateCode;
            if (!TextUtils.isEmpty(validateCode)) {
               byte[] pwbyte = validateCode.getBytes();
               // The key length is given in bits: a 6-character ASCII code gives 6 bytes, so 48.
               int keyLen = pwbyte.length * 8;
               boolean keySet = this.player.setSecretKey(playPort, 1, pwbyte, keyLen);
               CallerLog.logInfoSimple("openPlayer setSecretKey flag --> " + keySet);
            }
         }
         // The stream buffer size is 50 * 1024 * 1024 = 52,428,800 bytes.
         flag = this.player.openStream(this.playPort, iData, iDataLen, 50 * 1024 * 1024);
         if (!flag) {
            CallerLog.logInfoCaller("openPlayer openStreamError --> " + player.getLastError(playPort));
            this.player.freePort(this.playPort);
            this.playPort = -1;
            playing = false;
            return false;
         }
         this.player.skipErrorData(this.playPort, 0);
         // A failure to enable hardware decoding is only logged; playback goes on with whatever
         // decoder getDecoderType then reports.
         flag = this.player.setHardDecode(this.playPort, 1);
         if (!flag) {
            CallerLog.logInfoCaller("openPlayer setHardDecodeError --> " + this.player.getLastError(this.playPort));
         }

         int type = this.player.getDecoderType(this.playPort);
         CallerLog.logInfoSimple("openPlayer decoderType --> " + type);

         this.player.setDecodeCB(this.playPort, decodeCallBack);

         flag = this.player.play(this.playPort, surfaceHolder);
         if (!flag) {
            CallerLog.logInfoCaller("openPlayer playError --> " + this.player.getLastError(this.playPort));
            this.playing = false;
            this.player.closeStream(this.playPort);
            player.freePort(this.playPort);
            this.playPort = -1;
            return false;
         }
      }
      // Reached only after play succeeds.
      this.playing = true;
      return true;
   }

   public void setStopListener(StopListener stopListener) {
      this.stopListener = stopListener;
   }

   public void setTimeListener(TimeListener timeListener) {
      this.timeListener = timeListener;
   }

   /**
    * Sets the pre-record flag, then the callback, on the current port. It returns false at the
    * first failing step and skips the rest.
    */
   public boolean setPreRecord(boolean isPreRecord, final PlayerCallBack.PlayerPreRecordCB preRecord) {
      if (this.player == null) {
         return false;
      }
      boolean flag = this.player.setPreRecordFlag(this.playPort, isPreRecord);
      if (!flag) {
         CallerLog.logInfoCaller("openPlayer setPreRecordFlag --> " + player.getLastError(playPort));
         return false;
      }
      flag = this.player.setPreRecordCallBack(this.playPort, preRecord);
      if (!flag) {
         CallerLog.logInfoCaller("openPlayer setPreRecordCallBack --> " + player.getLastError(playPort));
         return false;
      }
      return true;
   }

   /**
    * Returns this so the type can be set inline. The type is read when a header arrives and when
    * stopping, so set it before starting.
    */
   public PlaybackController setPlaybackType(int playbackType) {
      this.playbackType = playbackType;
      return
         this;
   }

   /**
    * Runs the same sequence the handler runs at stream end, callable from outside: cancel any
    * running task, then execute a new one for the current player and port.
    */
   public void startCancelBuffer() {
      if (cancelBufferTask != null) {
         cancelBufferTask();
      }
      if (cancelBufferTask == null) {
         cancelBufferTask = new PlaybackBufferTask(player,
                                                   playPort);
      }
      CallerLog.logInfoSimple("startCancelBufferTask execute is run ");
      cancelBufferTask.execute();
   }

   /**
    * Starts the platform variant of playback in the business SDK, passing isGuardCard as 1 or 0.
    * It returns 0 when the SDK accepts; the player port opens later, when the header reaches the
    * callback. On an SDK error it calls stopPlayback and returns -1. Only a null surface is
    * rejected here, while startPlayback also checks validity.
    */
   public int startPlatformPlayback(SurfaceHolder mSurfaceHolder, boolean isGuardCard) {
      surfaceHolder = mSurfaceHolder;
      if (surfaceHolder.getSurface() == null) {
         return -1;
      }
      businessApi = AppState.getInstance().getBusiness();
      player = Player.getInstance();
      int result = businessApi.localStartPlayback(getPreviewCallBack(),
                                                  isGuardCard ? 1 : 0);
      CallerLog.logInfoSimple("startPlatformPlayBack localStartPlayback mResult --> " + result);
      if (result != 0) {
         stopPlayback();
         CallerLog.logInfoCaller("startPlatformPlayBack localStartPlayback mResult != ErrInfo.OK" + result);
         return -1;
      }
      return 0;
   }

   /**
    * Starts device playback of segInfo for mDevObj and the channel type. It returns -1 if the
    * surface is missing or invalid before the start, if the SDK start fails, if the surface became
    * invalid during the start, or if playing is set while playPort is -1. Every failure after the
    * SDK call goes through stopPlayback. devObj is kept so openPlayer can apply its validateCode
    * as the stream key.
    */
   public int startPlayback(JNIDevObj mDevObj, int mChannType, JNITimeSeg segInfo, SurfaceHolder mSurfaceHolder) {
      surfaceHolder = mSurfaceHolder;
      if (surfaceHolder.getSurface() == null) {
         return -1;
      } else if (!surfaceHolder.getSurface().isValid()) {
         CallerLog.logInfoCaller(" before getSurface().isValid() = false");
         return -1;
      }
      businessApi = AppState.getInstance().getBusiness();
      player = Player.getInstance();
      devObj = mDevObj;
      int result = businessApi.localStartPlayback(mDevObj,
                                                  mChannType,
                                                  segInfo,
                                                  getPreviewCallBack());
      CallerLog.logInfoSimple("startPlayBack localStartPlayback mResult --> " + result);
      if (result != 0) {
         stopPlayback();
         CallerLog.logInfoCaller("startPlayBack localStartPlayback mResult != ErrInfo.OK" + result);
         return -1;
      }
      // 启动回放后 surface 可能已失效
      if (surfaceHolder.getSurface() != null &&
          !surfaceHolder.getSurface().isValid()) {
         CallerLog.logInfoCaller(" getSurface().isValid() = false");
         stopPlayback();
         return -1;
      }
      CallerLog.logInfoSimple("mIsDataFlag --> " + playing +
                              ",mResult --> " + result + ",mPlayPort --> " + playPort);
      // 失败处理
      if (playing && playPort == -1) {
         CallerLog.logInfoCaller("startPlayback ******** mPlayPort == -1");
         stopPlayback();
         return -1;
      }
      return 0;
   }

   /**
    * Notifies the event listener's onPlayStarted, then stops the SDK stream: playbackType 0 uses
    * localStopPlayback and every other type uses windowStopPlayback. stopRequested is set before
    * the SDK call so a feed loop still retrying a packet exits. The port is closed only if one is
    * open. It can run before any start, since businessApi is fetched here when null.
    */
   public void stopPlayback() {
      if (eventListener != null) {
         eventListener.onPlayStarted();
      }
      if (businessApi == null) {
         businessApi = AppState.getInstance().getBusiness();
      }
      int stopResult = -1;
      stopRequested = true;
      if (playbackType == 0) {
         stopResult = this.businessApi.localStopPlayback();
         CallerLog.logInfoSimple("stopPlayback localStopPlayback result --> " + stopResult + "  mPlayPort=" + this.playPort);
      } else {
         stopResult = this.businessApi.windowStopPlayback();
         CallerLog.logInfoSimple("stopPlayback windowStopPlayback result --> " + stopResult + "  mPlayPort=" + this.playPort);
      }

      if (this.playPort != -1) {
         closePlayer();
      }
   }

   /**
    * Cancels and drops the task, so a later start always creates a new one.
    */
   public void cancelBufferTask() {
      if (cancelBufferTask != null) {
         cancelBufferTask.cancel(true);
         cancelBufferTask = null;
         CallerLog.logInfoSimple("cancelBufferTask is run ");
      }
   }

   /**
    * Drops the listeners, the surface and the stream callback, and cancels the buffer task. It
    * does not stop the SDK stream or close the port. A later start builds a new stream callback.
    */
   public void release() {
      surfaceHolder = null;
      previewCallBack=null;
      eventListener = null;
      stopListener = null;
      timeListener = null;
      cancelBufferTask();
   }

   /**
    * Grabs the current frame as BMP bytes and passes them to savePicture, returning its result or
    * -1. Decoder type 1 or 2 first asks the player for the size by calling getBmpEx with no
    * buffer, and refuses sizes under 100 bytes. Other decoder types size the buffer from the
    * picture: 1920 x 1080 gives 1920 * 1080 * 4 + 100 = 8,294,500 bytes.
    */
   public int capturePicture(int captureType) {
      int flag;
      if (this.playPort == -1) {
         CallerLog.logInfoCaller("getBmp mPlayPort is -1 ");
         return -1;
      }
      int hardWare = 0;
      if (player != null) {
         hardWare = player.getDecoderType(playPort);
         CallerLog.logInfoSimple("getBmp decoderType --> " + hardWare);
      }
      // 硬解
      if (hardWare == 1 ||
          hardWare == 2) {
         Player.MPInteger pBmpSize = new Player.MPInteger();
         if (player != null && !player.getBmpEx(playPort, null, 0, pBmpSize)) {
            CallerLog.logInfoCaller("first hard getBMPError " + player.getLastError(playPort));
            return -1;
         }
         CallerLog.logInfoSimple("first hard getBMP size --> " + pBmpSize.value);
         if (pBmpSize.value < 100) {
            CallerLog.logInfoSimple("getBmp pBmpSize.value < 100");
            return -1;
         }
         byte[] bmp = new byte[pBmpSize.value];
         if (player != null && !player.getBmpEx(playPort, bmp, pBmpSize.value, pBmpSize)) {
            CallerLog.logInfoCaller("second hard getBMPError --> " + player.getLastError(playPort));
            return -1;
         }
         flag = savePicture(bmp,
                            captureType);
      } else {
         Player.MPInteger picWidth = new Player.MPInteger();
         Player.MPInteger picHeight = new Player.MPInteger();
         if (player != null && !player.getPictureSize(playPort,
                                                      picWidth,
                                                      picHeight)) {
            CallerLog.logInfoCaller("first soft getBMPError " + player.getLastError(playPort));
            return -1;
         }
         Player.MPInteger pBmpSize = new Player.MPInteger();
         int bmpSize = picWidth.value * picHeight.value * 4 + 100;
         byte[] bmp = new byte[bmpSize];
         if (player != null && !player.getBmpEx(playPort,
                                                bmp,
                                                bmpSize,
                                                pBmpSize)) {
            CallerLog.logInfoCaller("second soft getBMPError --> " +
                                    player.getLastError(playPort));
            return -1;
         }
         CallerLog.logInfoSimple("bmp size --> " + pBmpSize.value);
         flag = savePicture(bmp, captureType);
      }
      return flag;
   }

   public PlaybackBufferTask getCancelBufferTask() {
      return
         cancelBufferTask;
   }

   /**
    * Reads the player's current stream time and reports it to the business SDK as a zero-length
    * segment with control code 100, then hands it to the time listener. The player's month is
    * 1-based, hence the -1 for Calendar's 0-based months: month 3 becomes Calendar.MARCH.
    */
   public void getStreamTime() {
      Player.MPSystemTime mTime = new Player.MPSystemTime();
      if (this.player == null) {
         CallerLog.logInfoCaller("getStreamTime mPlaySDK is null");
         return;
      }
      boolean result = this.player.getSystemTime(playPort,
                                                 mTime);
      if (!result) {
         CallerLog.logInfoLocated("getStreamTime Error" + player.getLastError(playPort));
         return;
      }
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, mTime.year);
      cal.set(Calendar.MONTH, mTime.month - 1);
      cal.set(Calendar.DAY_OF_MONTH, mTime.day);
      cal.set(Calendar.HOUR_OF_DAY, mTime.hour);
      cal.set(Calendar.MINUTE, mTime.min);
      cal.set(Calendar.SECOND, mTime.sec);

      businessApi.localPlaybackCtrl(100, new JNITimeSeg(cal,
                                                        cal));
      if (this.timeListener != null) {
         timeListener.onTime(cal);
      }
   }

   /**
    * Pause (3) and resume (4) also send the same code to the business SDK, but only after the
    * player accepted it; fast (5) and slow (2) change only the player. Any other code leaves
    * stateCode false, so it is logged as an error and returns false.
    */
   public boolean controlPlayer(int cmdId) {
      boolean stateCode = false;
      if (this.playPort == -1) {
         return false;
      }
      switch (cmdId) {
         case 3://暂停播放
            stateCode = player.pause(this.playPort, 1);
            if (stateCode) {
               businessApi.localPlaybackCtrl(3, null);
            }
            break;
         case 5://快放
            stateCode = player.fast(playPort);
            break;
         case 2://慢放
            stateCode = player.slow(playPort);
            break;
         case 4://恢复播放
            stateCode = player.pause(this.playPort, 0);
            if (stateCode) {
               businessApi.localPlaybackCtrl(4, null);
            }
            break;
         default:
            break;
      }
      if (!stateCode) {
         CallerLog.logInfoCaller("cmdId -->" + cmdId +
                                 ",  playerCtrl playerCtrlError--> " + player.getLastError(playPort));
      }
      CallerLog.logInfoSimple("playerCtrl flag --> " + stateCode);
      return stateCode;
   }

   /**
    * 连续两次慢放或快放
    *
    * @param cmdId 2 慢放，5 快放，其他值直接返回 true
    */
   public boolean controlPlayerDouble(int cmdId) {
      if (playPort != -1) {
         // Returns true only if both steps succeed. If the first step fails the second is skipped;
         // if the second fails, the first has already changed the speed.
         switch (cmdId) {
            case 2:
               if (!player.slow(this.playPort)) {
                  CallerLog.logInfoCaller("first slowError --> " +
                                          player.getLastError(playPort));
               } else {
                  if (player.slow(this.playPort)) {
                     return true;
                  } else {
                     CallerLog.logInfoCaller("second slowError --> " +
                                             player.getLastError(playPort));
                  }
               }
               break;
            case 5:
               if (!player.fast(this.playPort)) {
                  CallerLog.logInfoCaller("first fastError --> " +
                                          player.getLastError(playPort));
               } else {
                  if (player.fast(this.playPort)) {
                     return true;
                  } else {
                     CallerLog.logInfoCaller("second fastError --> " +
                                             player.getLastError(playPort));
                  }
               }
               break;
            default:
               return true;
         }
         return false;
      }
      CallerLog.logInfoCaller("playerCtrlDouble mPlayPort is -1 ");
      return false;
   }

   public void setEventListener(PlaybackListener eventListener) {
      this.eventListener = eventListener;
   }

   public interface TimeListener {
      void onTime(Calendar time);
   }

   public interface StopListener {
      void onStop();
   }


}
