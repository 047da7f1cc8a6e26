/*
 * Decodes a stream of ADTS-framed AAC audio, 16 kHz mono, with a MediaCodec decoder and plays the
 * 16-bit PCM through a streaming AudioTrack. start() must run first, because prepare() creates and
 * starts both the player and the decoder, and decode() dereferences mDecoder directly. Each
 * decode() call queues one chunk of input and then drains whatever output is ready, writing it to
 * the player while the static isVoice flag is set. stop() releases both objects and nulls them,
 * and write() appends raw bytes to a file when external storage is mounted.
 */
package com.privavio.hnmjpeg.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 解码音频
 * 将音频流解码并播放
 */
public class AACDecoderUtil{

    private static final String TAG = "AACDecoderUtil";
    private MediaCodec mDecoder;

    private AudioTrack mPlayer;
    private int audioBufSize;
    /**
     * Counts decode() calls in which no output buffer was ready within the wait; read through
     * getCount().
     */
    private int count = 0;

    private boolean prepareflag = false;
    /**
     * Static, so it is shared by every instance; when false, decoded PCM is still drained and
     * released but not played.
     */
    public static boolean isVoice = true;

    public AACDecoderUtil() {
    }

    public void start(){
        prepareflag = prepare();
    }

    //初始化播放器和解码器相关
    public boolean prepare() {
        //获取最小缓冲区大小（16000Hz，单声道，16位PCM）
        audioBufSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG,"prepare audioBufSize: " + audioBufSize);
        //创建AudioTrack对象
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioBufSize, AudioTrack.MODE_STREAM);

        //播放
        mPlayer.play();

        try {

            // If no AAC decoder exists this throws IOException and prepare returns false, with
            // mPlayer already created and playing.
            mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1); //设置通道数
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 16000);  //设置采样率
            format.setInteger(MediaFormat.KEY_BIT_RATE, 8000);  //设置比特率
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1); //设置是含有ADTS的AAC
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            // AAC采样率与下标对照表，用于生成csd-0
            int[] kSamplingFreq = {
                    96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                    16000, 12000, 11025, 8000
            };

            // 查找采样率对应的下标
            int sampleRateTypeIndex = -1;
            // For 16000 the match is at index 8, the index used to build csd-0.
            for (int i = 0; i < kSamplingFreq.length; i++) {
                if (kSamplingFreq[i] == 16000) {
                    Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                    sampleRateTypeIndex = i;
                }
            }

            if( sampleRateTypeIndex == -1){
                return false;
            }

            ByteBuffer csd0 = ByteBuffer.allocate(2);         //控制ByteBuffer的容量为固定大小2

            // csd-0 is the two-byte AudioSpecificConfig: 5 bits object type, 4 bits sampling
            // index, 4 bits channel count. With AACObjectLC = 2 and index 8, byte 0 =
            // (2<<3)|(8>>1) = 16|4 = 20 (0x14).
            csd0.put((byte) ((MediaCodecInfo.CodecProfileLevel.AACObjectLC << 3) | (sampleRateTypeIndex >> 1))); //存入sampleRatetypeIndex右移1位的数
            csd0.position(1);                               //直接把position设置到1
            // The low bit of the index goes to the top of byte 1: (8<<7)&0x80 = 0, then 1<<3 = 8
            // sets one channel, so the config is {0x14, 0x08}.
            csd0.put((byte) (((sampleRateTypeIndex<<7) & 0x80) | (1 <<3))); //声道数 = 1

            // Sets limit to 2 and position to 0 so the codec reads both bytes.
            csd0.flip();

            format.setByteBuffer("csd-0", csd0);               //设置ByteBuffer

            System.out.println(Arrays.toString(csd0.array()) + "===++"); //输出在logcat的转储数组

            // No output surface, no crypto, flags 0 for decoding.
            mDecoder.configure(format, null, null, 0);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (mDecoder == null) {
            return false;
        }

        mDecoder.start();
        return true;
    }

    public void decode(byte[] data,int start,int length) {
        Log.d(TAG,"decode data length: " + length);
        // Indices returned by the dequeue calls below index into these arrays.
        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();

        try {
            //解码AAC
            //获得解码器·可用的·输入缓冲区的编号
            int inputBufferIndex = mDecoder.dequeueInputBuffer(100);

            if (inputBufferIndex >= 0) {
                //存放待解码数据的ByteBuffer
                ByteBuffer byteBuffer = inputBuffers[inputBufferIndex];
                byteBuffer.clear();
                // A chunk larger than the buffer's capacity throws here and is only logged by the
                // catch below; the submitted size is length at offset 0, presentation time 0.
                byteBuffer.put(data,start,length);
                //将填好的输入缓冲区提交给解码器
                mDecoder.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
            }


            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();//解码后的数据
            //获得·可用的·解码数据的编号
            //调用这个方法之前，必须至少调用一次queueInputBuffer方法才会有数据
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 100);
            // Every negative result, including try-again and format or buffer change codes, is
            // counted.
            if (outputBufferIndex < 0) {
                count++;
            }
            Log.d(TAG,"decode:outputBufferIndex:"+	outputBufferIndex+" count\uff1a"+count);

            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                byte[] outData = new byte[bufferInfo.size];
                // Copies bufferInfo.size bytes from the buffer's current position.
                outputBuffer.get(outData);
                outputBuffer.clear();
                if(isVoice){
                    // In stream mode this blocks until the PCM is queued; it returns the bytes
                    // written or a negative error code.
                    int voice = mPlayer.write(outData, 0, bufferInfo.size);
                    Log.d(TAG,"decode: play voice:" + voice);
                }
                // Each output buffer must be handed back, otherwise the decoder runs out of them;
                // render is false since there is no surface.
                mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                // The loop ends once no further output is ready within 100 microseconds.
                outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 100);
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
            exception.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }
    /**
     * Releases the player before the decoder; a second call does nothing because both fields are
     * already null.
     */
    public  void stop() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
            }


            mDecoder = null;
            mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //写文件方法
    public  void write(String path,byte[]	buffer,int	start,int	length){
        try {
            // When external storage is not mounted, nothing is written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }

                try (RandomAccessFile randomFile = new RandomAccessFile(file,"rw")) {
                    long fileLength = file.length();
                    // Seeking to the current length makes each call append rather than overwrite.
                    randomFile.seek(fileLength);
                    randomFile.write(buffer,start,length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean	isDeleteAAC = false;

}
