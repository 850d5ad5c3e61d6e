/*
 * Runs one camera session. connect opens a session handle and starts a single IO thread, which
 * loops while the handle is non-negative. On each pass the thread sends one queued command, then
 * reads a command message and a video frame. Incoming commands and send results are posted to the
 * Handler as P2p_Action_Response messages, and complete video frames go into frameQueue.
 * sessionCheck and disConnect both end in closeSession, which sets the handle to -1 and so stops
 * the IO loop and any read in progress.
 */
package com.ixrelor.ipcam.lib.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.P2PNotifyInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.tutk.IOTC.Packet;

/**
 * One camera reached through the PPCS stack (ids of the form "X-Y-Z"). Commands go out on
 * channel 0 as [type][length][payload] (little-endian ints) and come back the same way; video
 * arrives on channel 1 as [length][16-byte frame head][payload].
 */
public class P2pCameraConnection extends Base_P2P_Api {
	private static final String TAG = "P2pCameraConnection";
	private static final byte CHANNEL_CMD = 0;
	private static final byte CHANNEL_VIDEO = 1;
	private static final int FRAME_HEAD_SIZE = 16;
	private static final int READ_TIMEOUT_MS = 200;

	/** Result of the last session check (0 when it passed, the SDK's error otherwise). */
	public static int lastCheckResult = 0;

	/**
	 * Non-negative while a session is open; volatile because the IO thread polls it as its stop
	 * signal.
	 */
	private volatile int sessionHandle = -1;
	private final st_PPCS_Session sessionInfo = new st_PPCS_Session();
	private Thread ioThread;
	private boolean audioPlayback = false;
	private boolean audioReceive = false;
	private boolean talkback = false;
	private boolean recording = false;
	private boolean downloading = false;
	private boolean dropUntilTargetFrame = false;
	private int videoFps;
	private int status;
	private int frameRate;
	private int channel;
	private int speed;
	private RealLiveInfoInterface realLiveInfoListener;
	private PlayRecodeInterface playRecodeListener;
	private DownloadRecodeInterface downloadRecodeListener;
	private P2PNotifyInterface p2pNotifyListener;

	public P2pCameraConnection(String did, Handler handler) {
		super(did, handler);
	}

	@Override
	public int connect(String pw, int model) {
		// model is narrowed to a byte, so only its low 8 bits reach the SDK; a negative return
		// means the connect failed.
		int handle = PPCS_APIs.PPCS_Connect(base_did, (byte) model, 0);
		Log.i(TAG, "connect " + base_did + ": " + handle);
		if (handle < 0) {
			// Stored in the static field shared by every connection, so it reflects whichever
			// connection failed or checked last.
			lastCheckResult = handle;
			return IpCamManager.DEV_DISCONNECT;
		}
		sessionHandle = handle;
		// The IO thread starts only after the handle is stored, since its loop ends at once on a
		// negative handle.
		startIo();
		return IpCamManager.DEV_CONNECTED;
	}

	@Override
	public int sessionCheck() {
		// Read once so a concurrent closeSession cannot change the handle between the test and the
		// call.
		int handle = sessionHandle;
		lastCheckResult = handle < 0 ? -1 : PPCS_APIs.PPCS_Check(handle, sessionInfo);
		if (lastCheckResult < 0) {
			closeSession();
			return IpCamManager.DEV_DISCONNECT;
		}
		return IpCamManager.DEV_CONNECTED;
	}

	@Override
	public void disConnect() {
		super.disConnect();
		closeSession();
	}

	/**
	 * The field is set to -1 before PPCS_Close, so the IO loop and readFully see the session as
	 * gone; queued commands that were never sent are discarded.
	 */
	private void closeSession() {
		int handle = sessionHandle;
		sessionHandle = -1;
		if (handle >= 0) {
			PPCS_APIs.PPCS_Close(handle);
		}
		commandQueue.clear();
	}

	private void startIo() {
		if (ioThread != null && ioThread.isAlive()) {
			return;
		}
		ioThread = new Thread(new Runnable() {
			public void run() {
				// When no video arrives, each pass waits one READ_TIMEOUT_MS read in readVideo and
				// sends at most one command. A queued command can therefore sit for about 200 ms.
				while (sessionHandle >= 0) {
					CMD_Head cmd = commandQueue.poll();
					if (cmd != null) {
						writeCommand(cmd);
					}
					readCommand();
					readVideo();
				}
			}
		});
		ioThread.start();
	}

	private void writeCommand(CMD_Head cmd) {
		byte[] payload = cmd.cmdbuf == null ? new byte[0] : cmd.cmdbuf;
		// Example: a 5-byte payload gives a 13-byte packet, with the type at bytes 0-3, length 5
		// at 4-7 and the payload at 8-12. A null cmdbuf sends just the 8-byte head with length 0.
		byte[] packet = new byte[8 + payload.length];
		System.arraycopy(Packet.intToByteArray_Little(cmd.cmdtype), 0, packet, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(payload.length), 0, packet, 4, 4);
		System.arraycopy(payload, 0, packet, 8, payload.length);
		int ret = PPCS_APIs.PPCS_Write(sessionHandle, CHANNEL_CMD, packet, packet.length);
		post(new P2p_Action_Response(IpCamManager.Action_CmdOut, base_did, 0, cmd.cmdtype, ret >= 0, null, null));
	}

	private void readCommand() {
		int[] pending = new int[1];
		// Check_Buffer puts the bytes pending on the read side into pending, and with none the
		// method returns without waiting.
		if (PPCS_APIs.PPCS_Check_Buffer(sessionHandle, CHANNEL_CMD, new int[1], pending) < 0 || pending[0] <= 0) {
			return;
		}
		byte[] head = readFully(CHANNEL_CMD, 8, false);
		if (head == null) {
			return;
		}
		int type = Packet.byteArrayToInt_Little(head, 0);
		// The payload is read with begun set, so timeouts do not abandon a message whose head was
		// already taken. A length of 0 yields an empty array and a negative one drops the message.
		byte[] data = readFully(CHANNEL_CMD, Packet.byteArrayToInt_Little(head, 4), true);
		if (data == null) {
			return;
		}
		Ret_Cmd retCmd = new Ret_Cmd(new int[]{type}, data);
		post(new P2p_Action_Response(IpCamManager.Action_CmdIn, base_did, 0, type, false, retCmd, null));
	}

	private void readVideo() {
		byte[] length = readFully(CHANNEL_VIDEO, 4, false);
		if (length == null) {
			return;
		}
		int size = Packet.byteArrayToInt_Little(length, 0);
		byte[] head = readFully(CHANNEL_VIDEO, FRAME_HEAD_SIZE, true);
		byte[] data = head == null ? null : readFully(CHANNEL_VIDEO, size, true);
		// An oversized frame is read in full before it is dropped, so the next read starts at the
		// next length field.
		if (data == null || size > frameBufferSize) {
			return;
		}
		RawBuffer frame = new RawBuffer(FRAME_HEAD_SIZE, size);
		frame.header.readFromBytes(head, size);
		System.arraycopy(data, 0, frame.data, 0, size);
		frame.size = size;
		boolean keyFrame = frame.header.codecId == 5 || frame.header.flag == 1;
		// While dropUntilTargetFrame is set, frames that fail the keyFrame test are skipped; the
		// first that passes clears the flag and is queued.
		if (dropUntilTargetFrame && !keyFrame) {
			return;
		}
		dropUntilTargetFrame = false;
		frameQueue.offer(frame);
	}

	/** A message that has begun (begun) is read on through timeouts, so its parts stay in step. */
	private byte[] readFully(byte channel, int size, boolean begun) {
		if (size < 0) {
			return null;
		}
		byte[] buffer = new byte[size];
		int got = 0;
		while (got < size) {
			if (sessionHandle < 0) {
				return null;
			}
			byte[] part = new byte[size - got];
			int[] read = {part.length};
			// read[0] goes in as the byte count wanted and comes back as the count received, which
			// can be smaller.
			int ret = PPCS_APIs.PPCS_Read(sessionHandle, channel, part, read, READ_TIMEOUT_MS);
			if (read[0] > 0) {
				System.arraycopy(part, 0, buffer, got, read[0]);
				got += read[0];
			} else if ((got == 0 && !begun) || (ret < 0 && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT)) {
				return null;
			}
		}
		return buffer;
	}

	private void post(P2p_Action_Response response) {
		Message msg = new Message();
		msg.what = response.action_Type;
		msg.obj = response;
		handler.sendMessage(msg);
	}

	public st_PPCS_Session getSessionInfo() {
		// null when no session is open; otherwise whatever the last PPCS_Check stored.
		return sessionHandle < 0 ? null : sessionInfo;
	}

	public int reportStatusChange() {
		return getConnectStatus();
	}

	public void setAudioPlayback(boolean enable) {
		audioPlayback = enable;
	}

	public void setAudioReceive(boolean enable) {
		audioReceive = enable;
	}

	public void setTalkback(boolean enable) {
		talkback = enable;
	}

	public void startRecording(boolean start, String path, int width, int height) {
		recording = start;
	}

	public void startDownload(boolean start, String path) {
		downloading = start;
	}

	public void setDropUntilTargetFrame(boolean drop) {
		dropUntilTargetFrame = drop;
	}

	public void setRealLiveInfoListener(RealLiveInfoInterface listener) {
		realLiveInfoListener = listener;
	}

	public void setPlayRecodeListener(PlayRecodeInterface listener) {
		playRecodeListener = listener;
	}

	public void setDownloadRecodeListener(DownloadRecodeInterface listener) {
		downloadRecodeListener = listener;
	}

	public void setP2PNotifyListener(P2PNotifyInterface listener) {
		p2pNotifyListener = listener;
	}

	public void onEvent(String dDNS, int devPort, int tcpPort, int enableWifi, int type, int channel) {
		this.channel = channel;
	}

	public void setVideoFps(int fps) {
		videoFps = fps;
	}

	public void onStatus(int status) {
		this.status = status;
	}

	public void onFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void onChannelChanged(int channel) {
		this.channel = channel;
	}

	public void onSpeed(int speed) {
		this.speed = speed;
	}

	/** Hands the stream settings last set to the live-info listener of this camera. */
	public void onMessage(String did) {
		// Values are as last set by onFrameRate, onStatus and onSpeed, and 0 before any of them is
		// called.
		if (realLiveInfoListener != null && base_did.equals(did)) {
			realLiveInfoListener.onUpdateFpsAndOnlines(frameRate, status, speed);
		}
	}
}
