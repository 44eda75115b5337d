/*
 * Records a video from the first camera with the microphone into one fixed file and shows the
 * result. The SurfaceHolder callbacks keep the current holder, which the start button uses as the
 * preview display. Start releases any old session, configures the camera, starts the preview and
 * then hands the unlocked camera to a MediaRecorder. Stop finishes the recording, releases both,
 * shows the first frame as a thumbnail and starts the VideoView. releaseCamera also runs in
 * onDestroy so nothing stays held when the activity goes away.
 */
package com.zaldetix.xy.base.record;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Computed once when the class loads. Each recording overwrites the same file.
     */
    private static final String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/love.mp4";
    private MediaRecorder recorder;   //录制视频的类
    private Camera mCamera;
    private SurfaceHolder surfaceHolder;
    private Button startButton; // 开始拍摄按钮
    private Button stopButton;// 停止拍摄按钮
    private VideoView videoView;// 视频预览控件
    private ImageView imageView;//video thumbnail
    private SurfaceView surfaceView;// 显示视频的控件

    @Override
    protected void initView() {
        setContentView(R.layout.activity_record);

        videoView = this.findViewById(R.id.video);
        imageView = findViewById(R.id.image);
        startButton = this.findViewById(R.id.start);
        stopButton = this.findViewById(R.id.stop);
        startButton.setOnClickListener(new TestVideoListener());
        stopButton.setOnClickListener(new TestVideoListener());
        surfaceView = this.findViewById(R.id.surfaceview);
        SurfaceHolder holder =surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Keeps the newest holder so the next start uses the current surface.
        this.surfaceHolder = holder;// 获取holder

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;// 获取holder
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder and the camera are stopped and released in onDestroy.
        surfaceView = null;
        surfaceHolder = null;

    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * stop throws a RuntimeException when the recorder never started or captured no data. It is
     * caught so that release and the camera release still run.
     */
    private void releaseCamera() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Camera.Area uses coordinates from -1000 to 1000 across the sensor, so this is a square right
     * of and below centre. Its weight of 1000 is the highest allowed.
     */
    static ArrayList<Camera.Area> focusAreas;
    static
    {
        Rect newRect = new Rect();
        newRect.set(200,200,400,400);
        Camera.Area focusArea = new Camera.Area(newRect, 1000);
        focusAreas = new ArrayList<Camera.Area>();
        focusAreas.add(focusArea);
    }




    class TestVideoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == startButton) {
                // Drops any recorder and camera from an earlier tap before the camera is opened
                // again, since the camera can only be opened once at a time.
                releaseCamera();
                mCamera = Camera.open(0);
                mCamera.setDisplayOrientation(90);
                android.hardware.Camera.Parameters cameraParams = mCamera.getParameters();
                // Takes entry 5 of the supported size list, or the last entry on devices listing
                // fewer than six sizes.
                List<Camera.Size> sizes = cameraParams.getSupportedVideoSizes();
                // A null list of video sizes means the device uses its preview sizes for video.
                if (sizes == null) sizes = cameraParams.getSupportedPreviewSizes();
                Camera.Size sz = sizes.get(Math.min(5, sizes.size() - 1));
                cameraParams.setPreviewSize(sz.width,sz.height);
                // Continuous video focus is set only when the device lists it. Otherwise the
                // default mode stays.
                if (cameraParams.getSupportedFocusModes().contains("continuous-video"))
                    cameraParams.setFocusMode("continuous-video");
                cameraParams.setFocusAreas(focusAreas);
                mCamera.setParameters(cameraParams);
                try {
                    // If the surface is not ready the error is only printed, and preview and
                    // recording still go ahead.
                    mCamera.setPreviewDisplay(surfaceHolder);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                mCamera.startPreview();
                recorder = new MediaRecorder();// 创建mediarecorder对象
                // The camera must be unlocked before MediaRecorder can take it over.
                mCamera.unlock();
                recorder.setCamera(mCamera);

                // MediaRecorder needs sources before the output format, and encoders and size
                // after it. Reordering these calls makes it throw IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoSize(sz.width, sz.height);
                recorder.setOrientationHint(90);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(videoPath);// 保存路径
                try {
                    // 准备、开始
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (v == stopButton) {
                if (recorder != null) {
                    boolean recorded = true;
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        recorded = false;
                    }
                    // recorder is nulled here, so releaseCamera below only releases the camera.
                    recorder.release();
                    recorder = null;
                    releaseCamera();
                    // If stop failed the file may hold no playable video, so the thumbnail and
                    // playback steps are skipped.
                    if (!recorded) return;

                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(RecordActivity.this, Uri.fromFile(new File(videoPath)));
                    // With no time argument, a representative frame of the new file is returned as
                    // the thumbnail.
                    Bitmap bitmap = retr.getFrameAtTime();
                    imageView.setImageBitmap(bitmap);
                    try { retr.release(); } catch (IOException ignored) { }

                    // Playback uses a fixed network URI, not videoPath.
                    videoView.setVideoURI(Uri.parse("http://192.168.123.39/love.mp4"));
                    videoView.start();
                }
            }
        }
    }

}
