/*
 * Keeps one TCP connection to the chat server open in the background, logs in over it and turns
 * incoming packets into local broadcasts. A start intent with isInitIm and a new login JSON makes
 * InitSocketThread open the socket, start ReadThread and send the login request; after a
 * successful send a heartbeat runnable repeats every 30 seconds on its own HandlerThread. Every
 * packet, in both directions, is a 4-byte little-endian total size equal to payload length plus 8,
 * then a 4-byte little-endian payload length, then the payload. The heartbeat, the login and bound
 * clients all write through the synchronized sendMsg, so their frames do not interleave.
 */
package com.bradatro.eforp.service.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HOSTService extends Service
{
	
	
	public final static String MESSAGE_ACTION = "com.bradatro.eforp.message_ACTION";
	public final static String HEART_BEAT_ACTION = "com.bradatro.eforp.heart_beat_ACTION";

	// 心跳在后台线程发送，不在主线程写 socket
	private HandlerThread mHeartBeatThread = new HandlerThread("heart_beat");
	/**
	 * Bound to the heartbeat thread's looper in onCreate; heartbeats and main-thread sends are
	 * posted here.
	 */
	private Handler mHandler;
	private Runnable heartBeatRunnable = new Runnable() {

		@Override
		public void run()
		{

			// sendTime is updated by every successful sendMsg, so any message sent within the last
			// 30 seconds counts as a heartbeat and no empty packet goes out.
			if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE)
			{
				boolean isSuccess = sendMsg("");// 发送空消息作为心跳，发送失败就重新初始化一个socket

				if (!isSuccess)
				{
					// A failed send means the socket is unusable: the reader is stopped and the
					// socket closed before a fresh thread connects and logs in again.
					mHandler.removeCallbacks(heartBeatRunnable);
					mReadThread.release();
					releaseLastSocket(mSocket);
					new InitSocketThread().start();
				} else
				{
					Utils.print("心跳连接===" + isSuccess);

				}
			}

			// Reschedules itself, so the check repeats every HEART_BEAT_RATE on the heartbeat
			// thread.
			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}

	};

	private static final long HEART_BEAT_RATE = 30 * 1000;

	/**
	 * Set by initSocket; a null reference or a cleared referent makes sendMsg return false.
	 */
	private WeakReference<Socket> mSocket;
	private ReadThread mReadThread;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Epoch milliseconds of the last successful send; 0 until the first one.
	 */
	private long sendTime = 0L;

	/**
	 * Connects off the main thread, where Android forbids network I/O.
	 */
	public class InitSocketThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			HOSTService.this.initSocket();
		}
	};



	/**
	 * The login JSON the open connection was made with. A start with isInitIm and another login
	 * JSON (a new login) connects again; the same one is ignored.
	 */
	private static String isInit = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The thread must be started before getLooper is asked for its looper, and the handler has
		// to exist before onStart or the binder can post to it.
		mHeartBeatThread.start();
		mHandler = new Handler(mHeartBeatThread.getLooper());
	}

	@Override
	public void onDestroy()
	{
		// Queued heartbeats are removed before the socket closes, so none runs against the closed
		// socket and reconnects. isInit is cleared so the next start connects again.
		mHandler.removeCallbacks(heartBeatRunnable);
		if (mReadThread != null)
			mReadThread.release();
		releaseLastSocket(mSocket);
		mHeartBeatThread.quit();
		isInit = null;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		String loginJson = PreferenceUtils.getTCP().getLoginJson();
		// A null intent or a null login JSON does nothing; onStart is reached through the default
		// onStartCommand below.
		if (intent != null && loginJson != null && !loginJson.equals(isInit))
		{
			if (intent.getBooleanExtra("isInitIm", false))
			{
				Utils.print("获取数据成功准备聊天初始化连接-》");
				Utils.print(PreferenceUtils.getTCP().toString());
				// On the first start isInit is null and nothing is open yet, so only a later login
				// tears down the previous connection.
				if (isInit != null)
				{
					mHandler.removeCallbacks(heartBeatRunnable);
					if (mReadThread != null)
						mReadThread.release();
					releaseLastSocket(mSocket);
				}
				// Recorded before the connect thread starts, so a repeat start with the same JSON
				// is ignored even if that connection later fails.
				isInit = loginJson;
				mLocalBroadcastManager = LocalBroadcastManager
						.getInstance(HOSTService.this);
				new InitSocketThread().start();
			}

		}

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Bound clients get the stub below, whose sendMessage writes through sendMsg.
		return iBackService;
	}

	/**
	 * Reads one socket until it closes, its input shuts down, release is called or the stream
	 * ends, and carries partial packets over between reads.
	 */
	class ReadThread extends Thread
	{

		private WeakReference<Socket> mWeakSocket;
		private boolean isStart = true;

		public ReadThread(Socket socket)
		{
			mWeakSocket = new WeakReference<Socket>(socket);
		}

		/**
		 * Closing the socket also interrupts a blocking read, which then throws and ends run
		 * through its catch.
		 */
		public void release()
		{
			isStart = false;
			releaseLastSocket(mWeakSocket);
		}

		@Override
		public void run()
		{
			super.run();
			Socket socket = mWeakSocket.get();
			try
			{
				if (null != socket)
				{

					ByteBuffer mByteBuffer = null;

					InputStream is = socket.getInputStream();
					byte[] buffer = new byte[1024];
					int length = 0;
					while (!socket.isClosed()
							&& !socket.isInputShutdown()
							&& isStart
							&& ((length = is.read(buffer)) != -1))
					{

						// 把上次未处理完的数据和新读到的数据拼在一起
						if (mByteBuffer != null && mByteBuffer.hasRemaining())
						{
							// Leftover bytes from an incomplete packet are copied out and joined
							// with the new read. byteMerger copies the whole 1024-byte buffer, so
							// wrap limits the view to leftover plus length bytes: 6 leftover bytes
							// and a 20-byte read give a 26-byte view.
							byte[] haseSizeBytes = new byte[mByteBuffer
									.remaining()];
							mByteBuffer.get(haseSizeBytes, 0,
									haseSizeBytes.length);
							mByteBuffer.clear();
							System.gc();
							mByteBuffer = ByteBuffer.wrap(
									byteMerger(haseSizeBytes, buffer), 0,
									haseSizeBytes.length + length);
						} else
						{
							// With no leftover, only the bytes just read are copied, and flip
							// readies the buffer for reading from position 0.
							mByteBuffer = ByteBuffer.allocate(length);
							mByteBuffer.put(buffer, 0, length);
							mByteBuffer.flip();
						}

						final ByteBuffer in = mByteBuffer;
						synchronized (in)
						{
							// readerPackage returns true while another packet may follow; once it
							// returns false, the unread remainder is carried into the next read.
							while (readerPackage(in))
							{

							}
						}
					}
					socket.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns count bytes of src starting at begin; begin + count beyond src.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count)
	{
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * Returns a new array holding byte_1 followed by all of byte_2.
	 */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2)
	{
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

	/**
	 * Encodes n little-endian, lowest byte first: 10 gives {10, 0, 0, 0} and 300 (0x12C) gives
	 * {0x2C, 0x01, 0, 0}.
	 */
	static byte[] Int2Bytes(int n)
	{
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/**
	 * Reverses Int2Bytes by reading four little-endian bytes at offset, so {0x2C, 0x01, 0, 0}
	 * gives 300; src needs at least offset + 4 bytes.
	 */
	public static int bytesToInt(byte[] src, int offset)
	{
		int value;
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/**
	 * Reads four bytes big-endian, first byte highest: {0x01, 0x02, 0x03, 0x04} gives 0x01020304.
	 * Each mask drops the sign bits that byte-to-int promotion spreads into the higher bytes.
	 */
	public static int Bytes2Int(byte[] byteVal)
	{

		int result = 0;

		int tmpVal = 0;

		for (int i = 0; i < byteVal.length; i++)
		{

			tmpVal = byteVal[i] << (3 - i) * 8;

			switch (i)
			{

			case 0:

				tmpVal = tmpVal & 0xff000000;

				break;

			case 1:

				tmpVal = tmpVal & 0x00ff0000;

				break;

			case 2:

				tmpVal = tmpVal & 0x0000ff00;

				break;

			case 3:

				tmpVal = tmpVal & 0x000000ff;

				break;

			}

			result = result | tmpVal;

		}

		return result;

	}

	/**
	 * Parses at most one packet from the current position. It returns true only when a whole
	 * packet was consumed and bytes follow it. With fewer than 4 bytes, or a size that needs more
	 * than is buffered, the position stays at the packet start and it returns false so a later
	 * read can complete it.
	 */
	protected boolean readerPackage(ByteBuffer in)
	{
		try
		{
			if (in.remaining() < 4)
			{
				return false;
			}

			if (in.remaining() > 0)
			{
				byte[] sizeBytes = new byte[4];
				// The mark lets reset rewind over the size field when the packet is incomplete.
				in.mark();
				in.get(sizeBytes);
				int size = bytesToInt(sizeBytes, 0);
				System.out.println(size);

				// 数据包不完整，等待后续数据
				if (size - 4 > in.remaining())
				{
					in.reset();
					return false;
				}

				// A total size of 8 means an empty payload, which is what the heartbeat sends;
				// such a packet raises HEART_BEAT_ACTION rather than a message. The bytes
				// {8,0,0,0, 0,0,0,0} form one such packet.
				if (size == 8)
				{
					Utils.print("剩余长度1===" + in.remaining());
					byte[] contentSizeBytes = new byte[4];
					in.get(contentSizeBytes, 0, 4);
					int contentSize = bytesToInt(contentSizeBytes, 0);
					if (contentSize < 0 || contentSize > in.remaining())
					{
						return false;
					}
					byte[] contentBytes = new byte[contentSize];
					in.get(contentBytes, 0, contentSize);
					Utils.print("心跳包剩余包头===" + new String(contentBytes));
					Utils.print("剩余长度2===" + in.remaining());
					
					Utils.print("心跳包");
					Intent intent = new Intent(HEART_BEAT_ACTION);
					mLocalBroadcastManager.sendBroadcast(intent);
					Utils.print("心跳包不处理");
					
					// True asks the caller to parse again because more bytes follow.
					return in.remaining() > 0;
				} else
				{
					byte[] contentSizeBytes = new byte[4];
					in.get(contentSizeBytes, 0, 4);
					int contentSize = bytesToInt(contentSizeBytes, 0);
					System.out.println(contentSize);
					if (contentSize < 0 || contentSize > in.remaining())
					{
						return false;
					}

					byte[] contentBytes = new byte[contentSize];

					in.get(contentBytes, 0, contentSize);
					System.out.println(new String(contentBytes));
					// The payload is decoded with the platform default charset, matching getBytes
					// in sendMsg, and trimmed before it goes out under the message extra.
					Intent intent = new Intent(MESSAGE_ACTION);
					intent.putExtra(
							"message",
							new String(contentBytes).trim());
					mLocalBroadcastManager.sendBroadcast(intent);
					if(in.remaining() > 0){
						return true;
					}
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The default implementation calls the onStart above, which holds the connection logic, and
	 * returns the framework's default start mode.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Writes one frame and returns true only when all writes and the flush succeed; a missing or
	 * closed socket gives false without throwing. For "hi" it writes {10,0,0,0}, then {2,0,0,0},
	 * then the two payload bytes. size counts encoded bytes, not characters, and an empty string
	 * gives the 8-byte heartbeat frame.
	 */
	public synchronized boolean sendMsg(String msg)
	{
		boolean isSendsuccess = false;
		if (null == mSocket || null == mSocket.get())
		{
			return false;
		}
		Socket soc = mSocket.get();
		try
		{
			if (!soc.isClosed() && !soc.isOutputShutdown())
			{
				OutputStream os = soc.getOutputStream();
				byte[] s = msg.getBytes();
				int size = s.length;
				byte[] d = Int2Bytes(size + 8);
				for (int i = 0; i < d.length; i++)
				{
					Utils.print("发送数组====" + d[i]);
				}
				int e = bytesToInt(d, 0);
				Utils.print("发送整数====" + e);
				 os.write(Int2Bytes(size + 8));
				 os.write(Int2Bytes(size));
				 Utils.print("发送总数=="+size+"8");
				os.write(s);
				os.flush();
				isSendsuccess = true;
				sendTime = System.currentTimeMillis();
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return isSendsuccess;
	}

	/**
	 * Runs on an InitSocketThread, and ReadThread starts before the login request is written. A
	 * successful send notifies 1 and schedules the first heartbeat 30 seconds later. A failed send
	 * notifies 0 and reconnects at once. A socket that cannot be opened notifies 0 with no retry.
	 */
	private void initSocket()
	{
		try
		{
			Socket so = new Socket(PreferenceUtils.getTCP().getImIp(),
					Integer.valueOf(PreferenceUtils.getTCP().getPort()));
			mSocket = new WeakReference<Socket>(so);
			mReadThread = new ReadThread(so);
			mReadThread.start();
			Utils.print("======1=========初始化连接");
			JSONObject jsonObject = null;
			boolean isSuccess;
			try
			{
				jsonObject = new JSONObject();
				jsonObject.put("Type", "request");
				jsonObject.put("Command", "login");
				jsonObject.put("BusinessJson", PreferenceUtils.getTCP()
						.getLoginJson());
				Utils.print("聊天初始化连接："+PreferenceUtils.getTCP()
						.getLoginJson());
				isSuccess = sendMsg(jsonObject.toString());
				if (isSuccess) {
					tongzhi(1);
					mHandler.postDelayed(heartBeatRunnable,
							HEART_BEAT_RATE);
				}else
				{
					tongzhi(0);
					Utils.print("认证失败");
					if (!isSuccess)
					{
						mHandler.removeCallbacks(heartBeatRunnable);
						mReadThread.release();
						releaseLastSocket(mSocket);
						new InitSocketThread().start();
					}
				}
			} catch (JSONException e)
			{
				Utils.print("********长连接连接失败******");
			}
			

		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			tongzhi(0);
		} catch (IOException e)
		{
			e.printStackTrace();
			tongzhi(0);
			Utils.print("服务器连接失败");
		}

	}
/**
 * Passes the connection state to TsqFragment's handler as the message what: 1 after a successful
 * login send, 0 on failure. Nothing is delivered while that handler is null.
 */
public void tongzhi(final int tag){
	// 在主线程通知：TsqFragment 的 handler 随类在首次使用的线程上创建
	new Handler(Looper.getMainLooper()).post(new Runnable() {
		public void run() {
			if (TsqFragment.handler!=null) {
				TsqFragment.handler.obtainMessage(tag, "").sendToTarget();
			}
		}
	});
}

	/**
	 * Accepts a null reference, a cleared referent or an already closed socket; close errors are
	 * only printed.
	 */
	private void releaseLastSocket(WeakReference<Socket> mSocket)
	{
		if (null != mSocket)
		{
			try
			{
				Socket sk = mSocket.get();
				if (sk != null && !sk.isClosed())
				{
					sk.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}



	/**
	 * Writes bytes to hellotest.txt under Config.PATH_SYSTEM_CACHE, replacing earlier content;
	 * errors are only printed.
	 */
	public void writeFileSdcard(String fileName, byte[] bytes)
	{
		try
		{

			File file = new File(Config.PATH_SYSTEM_CACHE + "/hellotest.txt");
			if (!file.exists())
			{
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(file);

			fout.write(bytes);
			fout.flush();
			fout.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private IHOSTService.Stub iBackService = new IHOSTService.Stub()
	{
		@Override
		public boolean sendMessage(final String message) throws RemoteException
		{
			// 在调用者线程发送；主线程（上传完成后的回调）不能写 socket，交给心跳线程发送并等待结果
			if (Looper.myLooper() != Looper.getMainLooper())
				return sendMsg(message);
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return sendMsg(message);
				}
			});
			mHandler.post(task);
			try
			{
				// get blocks the calling main thread until the heartbeat thread has run sendMsg;
				// an interrupt or a failure inside the task yields false.
				return task.get();
			} catch (Exception e)
			{
				return false;
			}
		}

	};

}
