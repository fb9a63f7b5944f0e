/*
 * Wraps a WebRTC PeerConnection, takes its observer callbacks and passes most of them to a
 * PeerConnectionListener on a private HandlerThread. Remote SDP is rewritten before it is applied:
 * H264 is moved to the front of the video m-line, and fmtp bitrate parameters are added from
 * QNRTCSetting. A self-reposting timer on the same handler polls getStats, and
 * buildStatisticsReport and buildTrackReport turn ssrc reports into per-interval bitrate and loss
 * figures, using the last totals kept in StatsState. Remote candidates that arrive before
 * setPeerConnection are queued in pendingCandidates, and the caller flushes them with
 * applyPendingCandidates once the connection is set. close() quits the looper first, then removes
 * streams and disposes the connection.
 */
package com.qiniu.droid.rtc.peer;

import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.internal.StatsState;
import com.qiniu.droid.rtc.socket.LogUtil;
import com.qiniu.droid.rtc.util.IdUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * 此类作为 peer connection 包装.
 * 具备与 peer connection 相似的功能(媒体协商, 增加流等)
 */
public class RTCPeerConnectionWrapper implements PeerConnection.Observer {
    private static final String TAG = "RTCPeerConnection";
    /**
     * Static, so configureStatistics on any wrapper changes the polling period of every wrapper.
     * The timer reads it at each reschedule, so a change takes effect from the next tick.
     */
    private static int statsIntervalMs = 3000;  // 默认统计间隔.
    private MediaStream localStream;
    private MediaStream remoteStream;
    /**
     * Filled only on the handler thread, by addRemoteIceCandidate while peerConnection is null,
     * and read by applyPendingCandidates.
     */
    private LinkedList<IceCandidate> pendingCandidates;  // remote ice candidate 队列.将待应用的 candidate 存入.
    private PeerConnection peerConnection;
    /**
     * Bound to the looper of a thread owned by this wrapper. The stats timer and every observer
     * callback except onIceConnectionChange run through it, so listener calls from them are
     * serialized.
     */
    private Handler handler;
    private String connectionId;
    private String userId;
    private PeerConnectionListener listener;
    /**
     * Only stored by configureStatistics and returned by isStatsEnabled; the timer in
     * startStatsTimer runs without checking it.
     */
    private boolean statsEnabled = false;  // 是否开始获取 stats.
    /**
     * Holds the previous byte and packet totals per media type and lastTimeMs. The deltas in
     * buildTrackReport are measured against it.
     */
    private StatsState statsState;  // 保存上一次调用的统计信息, 用于比较区分.
    /**
     * Kept from the last createOffer call, even when no PeerConnection was set at that time.
     */
    private MediaConstraints constraints = null;
    // 创建 PeerConnection 时传入的 QNRTCSetting.
    // 需要采用 QNRTCSetting 中的编解码与比特率设置 在 setRemoteDescription() 时修改 remote sdp 中的 media description.
    private QNRTCSetting setting;

    /**
     * 创建 RTCPeerConnectionWrapper.
     *
     * @param connectionId  连接 id.
     * @param setting  编解码与比特率设置.
     */
    public RTCPeerConnectionWrapper(String connectionId, QNRTCSetting setting) {
        // The PeerConnection is not created here. Until setPeerConnection is called, the stats
        // ticks return early and remote candidates are queued.
        this.connectionId = connectionId;
        this.pendingCandidates = new LinkedList<>();
        this.setting = setting;
        // 创建工作线程.
        HandlerThread handlerThread = new HandlerThread("RTCPeerConnection");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        // The first tick runs 1000 ms after construction. Later ticks use statsIntervalMs.
        this.startStatsTimer();
        Logging.i(TAG, "new RTCPeerConnection: id = " + this.connectionId);
    }

    /**
     * 为本地 SDP 设置码率限制
     *
     * @param sdp Must be a valid SDP string
     * @param bps Bitrate in bits per second
     */
    public static String addBandwidthLimit(String sdp, int bps) {
        // Integer division to kbps. For example, 1500000 bps gives "b=AS:1500", and any value
        // under 1000 gives "b=AS:0".
        String bandwidthSdpLine = "b=AS:" + bps / 1000 + "\r\n";

        StringBuilder resultSdpBuilder = new StringBuilder(sdp);
        int boundaryIndex;

        // Needs the exact CRLF-terminated mid line, and only the first match is used. If it is
        // absent, no audio limit is added.
        boundaryIndex = resultSdpBuilder.indexOf("a=mid:audio\r\n");
        if (boundaryIndex != -1) {
            // boundaryIndex + "a=mid:audio\r\n" 的长度.
            int headerBoundaryIndex = boundaryIndex + 13;
            // 配置音频码率.
            resultSdpBuilder.insert(headerBoundaryIndex, "b=AS:64" + "\r\n");
        }

        // The search runs again on the already modified builder, because the audio insertion
        // shifted every later index.
        boundaryIndex = resultSdpBuilder.indexOf("a=mid:video\r\n");
        if (boundaryIndex != -1) {
            // boundaryIndex + the "a=mid:video" 的长度.
            int headerBoundaryIndex = boundaryIndex + 13;
            // 配置视频码率.
            resultSdpBuilder.insert(headerBoundaryIndex, bandwidthSdpLine);
        }
        return resultSdpBuilder.toString();
    }

    /**
     * These static accessors take the wrapper explicitly. The anonymous Runnable and StatsObserver
     * classes in this class reach the wrapper's private state through them.
     */
    public static LinkedList getPendingCandidates(RTCPeerConnectionWrapper wrapper) {
        return wrapper.pendingCandidates;
    }

    /**
     * Runs collectStatistics on the calling thread. The timer calls it on the handler thread.
     */
    public static void triggerStatistics(RTCPeerConnectionWrapper wrapper) {
        wrapper.collectStatistics();
    }

    public static PeerConnectionListener getListener(RTCPeerConnectionWrapper wrapper) {
        return wrapper.listener;
    }

    public static StatsState getStatsState(RTCPeerConnectionWrapper wrapper) {
        return wrapper.statsState;
    }

    public static Handler getHandlerOf(RTCPeerConnectionWrapper wrapper) {
        return wrapper.handler;
    }

    public static QNStatisticsReport buildStatisticsReportOf(RTCPeerConnectionWrapper wrapper, StatsReport[] reports) {
        return wrapper.buildStatisticsReport(reports);
    }

    public static PeerConnection getPeerConnectionOf(RTCPeerConnectionWrapper wrapper) {
        return wrapper.peerConnection;
    }

    public static int getStatsIntervalMs() {
        return statsIntervalMs;
    }


    /**
     * 在其对应 peerConnection 的工作线程每 statsIntervalMs 触发采集信息.
     */
    private void startStatsTimer() {
        // Only the constructor calls this, so each wrapper gets one fresh StatsState, and its
        // lastTimeMs starts at 0.
        statsState = new StatsState();
        // The Runnable posts itself again after every run. The chain stops when close() quits the
        // looper, because posting to a quit looper fails and queued messages are discarded.
        handler.postDelayed(new Runnable() {
            public void run() {
                triggerStatistics(RTCPeerConnectionWrapper.this);
                // The interval is read on each repost. For example, after
                // configureStatistics(true, 5000) the next delay becomes 5000 ms.
                handler.postDelayed(this, getStatsIntervalMs());
            }
        }, 1000);
    }

    private void collectStatistics() {
        // Returns early before setPeerConnection and after close(), so the timer can keep ticking
        // harmlessly.
        if (this.peerConnection == null) {
            return;
        }
        // 第二个参数 StatsObserver 为收到结果会回调方法.
        // 第三个参数 MediaStreamTrack 若传 null 会收集整个连接的统计信息, 若传特定的 liveStream 会收集此 track 的统计信息.
        if (!this.peerConnection.getStats(new StatsObserver() {
            public void onComplete(StatsReport[] reports) {
                // With no listener set, nothing is built and lastTimeMs is not advanced.
                if (getListener(RTCPeerConnectionWrapper.this) != null) {
                    QNStatisticsReport statisticsReport = buildStatisticsReportOf(RTCPeerConnectionWrapper.this, reports);
                    // lastTimeMs is set after the report is built. The first batch therefore sees
                    // 0 and yields null, and the next batch measures its time delta from this
                    // callback.
                    getStatsState(RTCPeerConnectionWrapper.this).lastTimeMs = System.currentTimeMillis();
                    if (statisticsReport != null) {
                        getListener(RTCPeerConnectionWrapper.this).onStatisticsReport(statisticsReport, RTCPeerConnectionWrapper.this);
                    }
                }
            }
        }, null)) {
            Logging.e(TAG, "getStatisticsInfo() returns false!");
        }
    }

    /**
     * 关闭连接, 移除流并释放 PeerConnection.
     */
    public void close() {
        Logging.i(TAG, "Closing peer connection: " + this.connectionId + ", user: " + this.userId);
        // Quitting first discards the queued Runnables and stops the stats timer before the
        // streams and connection are released.
        this.handler.getLooper().quit();

        if (this.peerConnection != null) {
            if (this.remoteStream != null) {
                this.peerConnection.removeStream(this.remoteStream);
                this.remoteStream = null;
            }

            if (this.localStream != null) {
                this.peerConnection.removeStream(this.localStream);
                this.localStream = null;
            }

            // The field is set to null after dispose, so later calls such as createOffer,
            // collectStatistics and the posted callbacks see null and return early.
            this.peerConnection.dispose();
            this.peerConnection = null;
        }
        Logging.i(TAG, "Close peer connection done.");
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        // Stored on the callback thread before the post, so close() can remove the stream even if
        // the posted task never runs.
        this.remoteStream = stream;
        handler.post(new Runnable() {
            public void run() {
                Logging.i(TAG, "onAddStream from remote");
                PeerConnection peerConnection = getPeerConnectionOf(RTCPeerConnectionWrapper.this);
                // 本地需要检查 remote stream.
                if (peerConnection == null) {
                    return;
                }

                // A stream with two or more audio tracks, or two or more video tracks, is reported
                // through onPeerConnectionError and is not passed to onRemoteStreamAdded.
                if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                    if (getListener(RTCPeerConnectionWrapper.this) != null) {
                        getListener(RTCPeerConnectionWrapper.this)
                                .onPeerConnectionError("Weird-looking stream: " + stream, RTCPeerConnectionWrapper.this);
                    }
                    return;
                }
                if (getListener(RTCPeerConnectionWrapper.this) != null) {
                    getListener(RTCPeerConnectionWrapper.this).onRemoteStreamAdded(stream, RTCPeerConnectionWrapper.this);
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Local candidates gathered by WebRTC are handed to the listener on the handler thread.
        handler.post(new Runnable() {
            public void run() {
                if (getListener(RTCPeerConnectionWrapper.this) != null) {
                    getListener(RTCPeerConnectionWrapper.this).onLocalIceCandidate(candidate, RTCPeerConnectionWrapper.this);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        handler.post(new Runnable() {
            public void run() {
                if (getListener(RTCPeerConnectionWrapper.this) != null) {
                    getListener(RTCPeerConnectionWrapper.this).onIceCandidatesRemoved(candidates, RTCPeerConnectionWrapper.this);
                }
            }
        });
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
        // Unlike the other forwarded callbacks, this one is not posted. The listener is called
        // directly on the thread that raised the event.
        LogUtil.appendAndLog(new StringBuilder()
                        .append("IceConnectionState: ").append(state)
                        .append(", id = ").append(this.connectionId)
                        .append(", user = "),
                this.userId, TAG);
        if (this.listener != null) {
            this.listener.onIceStateChanged(state, this);
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logging.d(TAG, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Logging.d(TAG, "IceGatheringState: " + newState);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // 本库暂不考虑 DataChannel.
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        // Same checks as onAddStream. The remoteStream field is left unchanged here.
        handler.post(new Runnable() {
            public void run() {
                if (getPeerConnectionOf(RTCPeerConnectionWrapper.this) == null) {
                    return;
                }
                if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                    if (getListener(RTCPeerConnectionWrapper.this) != null) {
                        getListener(RTCPeerConnectionWrapper.this)
                                .onPeerConnectionError("Weird-looking stream: " + stream, RTCPeerConnectionWrapper.this);
                    }
                    return;
                }
                if (getListener(RTCPeerConnectionWrapper.this) != null) {
                    getListener(RTCPeerConnectionWrapper.this).onRemoteStreamRemoved(stream, RTCPeerConnectionWrapper.this);
                }
            }
        });
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logging.d(TAG, "SignalingState: " + signalingState);
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        Logging.d(TAG, "onAddTrack");
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        Logging.d(TAG, "onTrack");
    }

    public String getUserId() {
        return this.userId;
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    public PeerConnection getPeerConnection() {
        return this.peerConnection;
    }

    public boolean isStatsEnabled() {
        return this.statsEnabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Does not add localStream or apply pendingCandidates. Call addLocalStream and
     * applyPendingCandidates after this.
     */
    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public void setListener(PeerConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 将缓存的远端 candidate 添加到 PeerConnection.
     */
    public void applyPendingCandidates() {
        // Runs on the caller's thread and needs peerConnection to be set. The queue is not
        // cleared, so a second call adds the same candidates again.
        if (pendingCandidates != null) {
            Logging.d(TAG, "Add " + pendingCandidates.size() + " remote candidates");
            for (IceCandidate iceCandidate : pendingCandidates) {
                this.peerConnection.addIceCandidate(iceCandidate);
            }
        }
    }

    /**
     * 判断这条 report 是否为音频类型.
     *
     * @param report 统计报表.
     * @return boolean true: 是音频类型.
     */
    private boolean isAudioReport(StatsReport report) {
        // Compares the report's mediaType value exactly with "audio". A missing key gives false.
        String mediaType = IdUtils.getReportMap(report).get("mediaType");
        return mediaType != null && mediaType.equals("audio");
    }

    /**
     * 将远端 candidate 添加到 PeerConnection, PeerConnection 尚未创建时先缓存.
     *
     * @param iceCandidate ice 候选者.
     */
    public void addRemoteIceCandidate(final IceCandidate iceCandidate) {
        // Logged on the caller's thread. The decision between adding and queuing is made on the
        // handler thread, so it stays ordered with the other posted tasks.
        Logging.i(TAG, "add candidate, user = " + this.userId);
        handler.post(new Runnable() {
            public void run() {
                if (getPeerConnectionOf(RTCPeerConnectionWrapper.this) != null) {
                    getPeerConnectionOf(RTCPeerConnectionWrapper.this).addIceCandidate(iceCandidate);
                    return;
                }
                // The queue is created in the constructor, so this check passes for the life of
                // the wrapper.
                if (getPendingCandidates(RTCPeerConnectionWrapper.this) != null) {
                    getPendingCandidates(RTCPeerConnectionWrapper.this).add(iceCandidate);
                }
            }
        });
    }

    /**
     * 判断这条 report 是否为视频类型.
     *
     * @param report 统计报表.
     * @return boolean true: 是视频类型.
     */
    private boolean isVideoReport(StatsReport report) {
        String mediaType = IdUtils.getReportMap(report).get("mediaType");
        return mediaType != null && mediaType.equals("video");
    }

    /**
     * 计算比特率.
     * 通过此次统计内发送的总量与距离上次统计发送总量的增加值计算.
     *
     * @param newValue        现在发送的 byte 总量.
     * @param lastValue       过去发送的 byte 总量.
     * @param timeDeltaMillis 从上次触发统计到现在的时间.
     * @return 比特率(bps).
     */
    private int calcBitrate(long newValue, long lastValue, long timeDeltaMillis) {
        // A non-positive delta is treated as 1 ms. buildTrackReport already clamps the delta to at
        // least 1, so this branch is not reached from there.
        if (timeDeltaMillis <= 0) {
            return (int) (newValue * 8000);
        }
        // If the counter went backwards (newValue < lastValue), the whole new total is used as the
        // delta. An equal value gives a zero delta.
        long deltaNumOfBytes = newValue - lastValue >= 0 ? newValue - lastValue : newValue;
        // Multiplies before dividing, in long. For example, 375000 bytes over 3000 ms gives
        // 8000*375000/3000 = 1000000 bps. The int cast can overflow above about 2.1 Gbps.
        return (int) (8000 * deltaNumOfBytes / timeDeltaMillis);
    }


    /**
     * 本次统计与上次统计比较, 计算丢包率.
     *
     * @param newLost [videoPacketsLost || audioPacketsLost] in this triggered statistics.
     * @param newSent [videoPackets || audioPackets] in this triggered statistics.
     * @param lastLost [videoPacketsLost || audioPacketsLost] in last triggered statistics.
     * @param lastSent [videoPackets || audioPackets] in last triggered statistics.
     */
    private int calcPacketLostRate(long newLost, long newSent, long lastLost, long lastSent) {
        // A drop in the lost counter is clamped to 0 lost packets.
        float deltaNumOfLostPackets = Math.max(0, newLost - lastLost);
        float deltaNumOfSentPackets = newSent - lastSent;

        // If the packet counter did not grow, the whole newSent total is used instead of the
        // delta.
        float deltaTotalNumOfPackets = deltaNumOfSentPackets > 0 ? deltaNumOfSentPackets : newSent;
        // Lost packets count in the denominator too. For example, lost 10 to 15 and packets 1000
        // to 1095 give 100*5/(5+95) = 5. If both values in the denominator are 0, the float result
        // is NaN and the int cast gives 0.
        return (int) (100 * deltaNumOfLostPackets / (deltaNumOfLostPackets + deltaTotalNumOfPackets));
    }

    /**
     * 构建单个 track 的统计信息报表.
     *
     * @param report 当前媒体类型的统计信息报表.
     * @param isSend 是否是本地上行的信息.
     * @return QNStatisticsReport 或 null.
     */
    private QNStatisticsReport buildTrackReport(StatsReport report, boolean isSend) {
        if (report == null) return null;
        Map<String, String> reportMap = IdUtils.getReportMap(report);
        if (reportMap == null || reportMap.isEmpty()) return null;
        /**
         * 既不是音频也不是视频报表时返回 null.
         */
        boolean isAudio = isAudioReport(report);
        boolean isVideo = isVideoReport(report);
        // Reports that are neither audio nor video yield null, so buildStatisticsReport skips
        // them.
        if (!isVideo && !isAudio) return null;
        QNStatisticsReport statisticsReport = new QNStatisticsReport();
        String packetsLost;
        String packetsReceivedOrSent;
        String bytesSentOrReceived;
        packetsLost = reportMap.get("packetsLost");
        packetsReceivedOrSent = reportMap.get(isSend ? "packetsSent" : "packetsReceived");
        bytesSentOrReceived = reportMap.get(isSend ? "bytesSent" : "bytesReceived");
        // On the first batch lastTimeMs is 0, so this delta is the whole epoch time, and the first
        // rates come out near zero.
        long timeDeltaMillis = System.currentTimeMillis() - getStatsState(RTCPeerConnectionWrapper.this).lastTimeMs;
        timeDeltaMillis = timeDeltaMillis > 0 ? timeDeltaMillis : 1;
        /**
         * 通过和上次统计的发送总量比较, 计算出 bps.
         */
        if (IdUtils.isNumeric(bytesSentOrReceived)) {
            long total = Long.parseLong(bytesSentOrReceived);
            // 发现 bytes 为 0, 这种异常情况退出.
            if (total == 0) {
                return null;
            }
            if (isVideoReport(report)) {
                // The counters are kept per media type, not per ssrc. Send and receive video
                // reports in one batch update the same lastVideoBytes in turn.
                statisticsReport.videoBitrate = calcBitrate(total, getStatsState(RTCPeerConnectionWrapper.this).lastVideoBytes, timeDeltaMillis);
                getStatsState(RTCPeerConnectionWrapper.this).lastVideoBytes = total;
            } else {
                statisticsReport.audioBitrate = calcBitrate(total, getStatsState(RTCPeerConnectionWrapper.this).lastAudioBytes, timeDeltaMillis);
                getStatsState(RTCPeerConnectionWrapper.this).lastAudioBytes = total;
            }
        }
        /**
         * 统计丢包率.
         * 采用 本次和上次记录比较 采取丢包率.
         */
        if (IdUtils.isNumeric(packetsLost) && IdUtils.isNumeric(packetsReceivedOrSent)) {
            long newLost = Long.parseLong(packetsLost);
            long newSent = Long.parseLong(packetsReceivedOrSent);
            if (isVideoReport(report)) {
                statisticsReport.videoPacketLostRate = calcPacketLostRate(newLost, newSent, getStatsState(RTCPeerConnectionWrapper.this).lastVideoPacketsLost, getStatsState(RTCPeerConnectionWrapper.this).lastVideoPackets);
                // The lost baseline only rises, while the packet baseline is always replaced with
                // the latest total.
                if (newLost > getStatsState(RTCPeerConnectionWrapper.this).lastVideoPacketsLost) {
                    // 只有大于上一次丢包数时才更新.
                    getStatsState(RTCPeerConnectionWrapper.this).lastVideoPacketsLost = newLost;
                }
                getStatsState(RTCPeerConnectionWrapper.this).lastVideoPackets = newSent;
            } else {
                statisticsReport.audioPacketLostRate = calcPacketLostRate(newLost, newSent, getStatsState(RTCPeerConnectionWrapper.this).lastAudioPacketsLost, getStatsState(RTCPeerConnectionWrapper.this).lastAudioPackets);
                if (newLost > getStatsState(RTCPeerConnectionWrapper.this).lastAudioPacketsLost) {
                    getStatsState(RTCPeerConnectionWrapper.this).lastAudioPacketsLost = newLost;
                }
                getStatsState(RTCPeerConnectionWrapper.this).lastAudioPackets = newSent;
            }
        }
        /**
         * 统计帧率与分辨率.
         */
        if (isVideoReport(report)) {
            String frameRate;
            String frameWidth;
            String frameHeight;
            // Legacy "goog" keys, chosen by direction. Each value is parsed only when
            // IdUtils.isNumeric accepts it, and the fields are otherwise left at their defaults.
            frameRate = reportMap.get(isSend ? "googFrameRateSent" : "googFrameRateReceived");
            frameWidth = reportMap.get(isSend ? "googFrameWidthSent" : "googFrameWidthReceived");
            frameHeight = reportMap.get(isSend ? "googFrameHeightSent" : "googFrameHeightReceived");
            if (IdUtils.isNumeric(frameRate)) {
                statisticsReport.frameRate = Integer.parseInt(frameRate);
            }
            if (IdUtils.isNumeric(frameWidth)) {
                statisticsReport.width = Integer.parseInt(frameWidth);
            }
            if (IdUtils.isNumeric(frameHeight)) {
                statisticsReport.height = Integer.parseInt(frameHeight);
            }
        }
        return statisticsReport;
    }

    /**
     * 从 native#StatsReport[] 构建 QNStatisticsReport.
     *
     * @param reports 从 {@link #collectStatistics()} 中的回调的统计报表.
     * @return QNStatisticsReport 或 null.
     */
    private QNStatisticsReport buildStatisticsReport(StatsReport[] reports) {
        // Also covers a stats callback that arrives after close() has set the connection to null.
        if (peerConnection == null) { // Disposed.
            return null;
        }
        // 媒体层统计信息
        // 包括 video(send/recv(maybeMultiple)) & audio(send/recv)
        QNStatisticsReport statisticsReport = new QNStatisticsReport();
        statisticsReport.userId = this.userId;
        for (StatsReport report : reports) {
            // Only reports of type "ssrc" whose id contains "ssrc" are used. When the id also
            // contains "send", the report is built as a send report.
            boolean isSend = report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send");
            boolean isReceive = report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv");
            if (isSend || isReceive) {
                QNStatisticsReport trackReport = buildTrackReport(report, isSend);
                if (trackReport != null) {
                    // Each later track of the same media type overwrites the earlier one, so with
                    // several video ssrcs the last video report in the array fills the result.
                    if (isVideoReport(report)) {
                        statisticsReport.videoBitrate = trackReport.videoBitrate;
                        statisticsReport.videoPacketLostRate = trackReport.videoPacketLostRate;
                        statisticsReport.frameRate = trackReport.frameRate;
                        statisticsReport.width = trackReport.width;
                        statisticsReport.height = trackReport.height;
                    } else {
                        statisticsReport.audioBitrate = trackReport.audioBitrate;
                        statisticsReport.audioPacketLostRate = trackReport.audioPacketLostRate;
                    }
                }
            }
        }
        // 首次统计时没有上一次的数据, 返回 null.
        return getStatsState(RTCPeerConnectionWrapper.this).lastTimeMs > 0 ? statisticsReport : null;
    }

    /**
     * 设置远端 SDP.
     *
     * @param sdpObserver 回调 Observer.
     * @param sdp         由远端发送.
     */
    public void setRemoteSessionDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Returns without calling sdpObserver, so the caller gets no callback in this case.
        if (this.peerConnection == null || setting == null) {
            return;
        }
        String codec_sdp = sdp.description;
        // H264 preference is applied before the bitrate edits, and only to the video m-line. The
        // audio bitrate is added even when video is disabled.
        if (setting.isVideoEnabled()) {
            codec_sdp = preferCodec(codec_sdp, "H264", false);
        }
        if (setting.isVideoEnabled() && setting.getVideoBitrate() > 0) {
            // Video bitrate goes in as x-google-start-bitrate in kbps. Audio goes in as OPUS
            // maxaveragebitrate in bps, so 32 becomes 32000.
            codec_sdp = setCodecBitrate("H264", true, codec_sdp, setting.getVideoBitrate());
        }
        if (setting.getAudioBitrate() > 0) {
            codec_sdp = setCodecBitrate("OPUS", false, codec_sdp, setting.getAudioBitrate());
        }

        Logging.i(TAG, "Set remote SDP. type = " + sdp.type + ", id = " + this.connectionId);
        // The original type (offer or answer) is kept, and only the description text is replaced.
        SessionDescription dsd = new SessionDescription(sdp.type, codec_sdp);
        this.peerConnection.setRemoteDescription(sdpObserver, dsd);
    }

    /**
     * 设置编解码器比特率
     *
     * @param codec       编解码器
     * @param codecIsVideo 该编解码器是否是视频
     * @param sdp         远端 sdp
     * @param bitrateKbps 比特率
     *
     * @return 修改后的 sdp
     */
    private static String setCodecBitrate(String codec, boolean codecIsVideo, String sdp, int bitrateKbps) {
        // The SDP is split on CRLF and rebuilt with CRLF after every line, including the last one.
        String[] lines = sdp.split("\r\n");
        int codecLineIndex = 0;
        String codecRtpMap = null;
        // Find A=rtpmap: lines.
        String regexpCodec = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPatter = Pattern.compile(regexpCodec, Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPatter.matcher(lines[i]);
            // 找到对应的 codec.
            if (codecMatcher.matches()) {
                // 获取这条 sdp 所在的 codec rtpmap.
                codecRtpMap = codecMatcher.group(1);
                codecLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Logging.i(TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        }
        Logging.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[codecLineIndex]);
        // 寻找 fmtp line.
        String regexpFmtp = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        Pattern fmtpPattern = Pattern.compile(regexpFmtp);
        boolean isFound = false;
        for (int i = 0; i < lines.length; i++) {
            Matcher fmtpMatcher = fmtpPattern.matcher(lines[i]);
            if (fmtpMatcher.matches()) {
                LogUtil.appendAndLog(new StringBuilder("Found ").append(codec).append(" "), lines[i], TAG);
                // 添加配置.
                if (codecIsVideo) {
                    // Appended with "; ", giving for example "a=fmtp:111
                    // minptime=10;useinbandfec=1; maxaveragebitrate=32000". Only the first
                    // matching fmtp line is changed.
                    lines[i] += "; " + "x-google-start-bitrate" + "=" + bitrateKbps;
                } else {
                    lines[i] += "; " + "maxaveragebitrate" + "=" + bitrateKbps * 1000;
                }
                LogUtil.appendAndLog(new StringBuilder("Update remote SDP line: "), lines[i], TAG);
                isFound = true;
                break;
            }
        }
        // 若 fmtp line 在 sdp 中不存在,则需要创建.
        StringBuilder newSdpBuilder = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpBuilder.append(lines[i]).append("\r\n");
            // 将新的 fmtp line 加在 codecLineIndex 之后.
            if (!isFound && i == codecLineIndex) {
                String bitrateSet;
                if (codecIsVideo) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + "x-google-start-bitrate" + "=" + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + "maxaveragebitrate" + "=" + bitrateKbps * 1000;
                }
                Logging.d(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpBuilder.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpBuilder.toString();
    }

    /**
     * 使用特定编码器的编解码顺序为 sdp 排序.
     *
     * @param sdp     sdp.
     * @param codec   编解码器.
     * @param isAudio 该编解码器是否是音频.
     * @return 排序好的 sdp string.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mediaLineIndex = -1;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>].
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        // Unlike setCodecBitrate, this pattern is case-sensitive, so the codec name must match the
        // SDP exactly.
        Pattern pattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        // 在 sdp 中找到对应的 codec 并取得其 payload type.
        for (int i = 0; (i < lines.length) && (mediaLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mediaLineIndex = i;
                continue;
            }
            Matcher matcher = pattern.matcher(lines[i]);
            if (matcher.matches()) {
                codecRtpMap = matcher.group(1);
            }
        }
        // 未找到 m 行.
        if (mediaLineIndex == -1) {
            Logging.i(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdp;
        }
        // 未找到对应的 codec.
        if (codecRtpMap == null) {
            Logging.i(TAG, "No rtpmap for " + codec);
            return sdp;
        }
        LogUtil.appendAndLog(new StringBuilder()
                        .append("Found ").append(codec)
                        .append(" rtpmap ").append(codecRtpMap)
                        .append(", prefer at "),
                lines[mediaLineIndex], TAG);
        // 将 codec 移到 m 行 payload 列表的第一位.
        String[] origLineParts = lines[mediaLineIndex].split(" ");
        // For example, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102" becomes "m=video 9
        // UDP/TLS/RTP/SAVPF 102 96 97". Any line with three or fewer fields is only logged.
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Add media type.
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            // Add port.
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            // Add protocol.
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            // Put target codec first in its position.
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                // 跳过检测到的 codec 的 origLineParts 部分, 已被替换过.
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mediaLineIndex] = newMLine.toString();
            LogUtil.appendAndLog(new StringBuilder("Change media description: "), lines[mediaLineIndex], TAG);
        } else {
            Logging.e(TAG, "Wrong SDP media description format: " + lines[mediaLineIndex]);
        }
        StringBuilder newSdpBuilder = new StringBuilder();
        for (String mLine : lines) {
            newSdpBuilder.append(mLine).append("\r\n");
        }
        return newSdpBuilder.toString();
    }


    /**
     * 为新创建的 RTCPeer 添加本地 mediaStream.
     *
     * @param stream 本地视频流.
     */
    public void addLocalStream(MediaStream stream) {
        // Stored even when no connection is set, so close() can still remove it. If
        // setPeerConnection comes later, this stream is not added.
        this.localStream = stream;
        if (this.peerConnection != null) {
            this.peerConnection.addStream(stream);
        }
    }


    /**
     * 设置状态请求间隔.
     *
     * @param enabled  是否启用统计.
     * @param interval ms 为单位 默认 3000 只能指定 1s 到 10s 之间.
     */
    public void configureStatistics(boolean enabled, int interval) {
        // An out-of-range interval, such as 500, is ignored with a warning and the previous value
        // is kept. The enabled flag is still applied.
        if (interval < 1000 || interval > 10000) {
            Logging.w(TAG, "Statistics period must be more than 1 second and less than 10 seconds.!");
        } else {
            statsIntervalMs = interval;
        }
        this.statsEnabled = enabled;
    }


    /**
     * 创建 media offer(即本地要发送的 sdp).
     *
     * @param sdpObserver 回调 Observer.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Stored before the null check, so the constraints are kept even when the offer is not
        // created.
        this.constraints = constraints;
        if (this.peerConnection == null) {
            return;
        }
        Logging.i(TAG, "createOffer +");
        this.peerConnection.createOffer(sdpObserver, this.constraints);
        Logging.i(TAG, "createOffer -");
    }
}
