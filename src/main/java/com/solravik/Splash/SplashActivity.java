/*
 * Plays a sequence of splash screens read from manifest metadata, then opens the next activity.
 * Each entry shows in one of two lazily created views inside the layout. An image fades in, holds
 * for its duration and fades out. A video is copied from assets to app storage, fades in, plays to
 * completion and fades out. m_CurrentSplashIndex is the shared cursor that every playback method
 * reads, and each entry's finish callback advances it and calls playSplash again. When the cursor
 * passes the end, when no entries exist, or when the launch is not fresh, onSplashFinish clears
 * the launch flag and hands off to the next activity.
 */
package com.solravik.Splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.unity3d.player.R;
import com.solravik.SolravikHelper;
import com.solravik.androidplayer.Adapter.AdapterUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity
{
    private RelativeLayout m_RelativeLayout = null;         //界面上主打的布局，闪屏在这里面进行显示
    private ImageView m_ImageSplashView = null;             //图片闪屏
    private VideoView m_VideoSplashView = null;             //视屏闪屏

    private List<SplashInfo> m_SplashInfosList = null;      //当前的闪屏信息
    /**
     * Every playback method reads the entry at this index, including both fades and both appear
     * methods. It therefore advances only inside an entry's final callback, after its fade-out has
     * completed.
     */
    private int              m_CurrentSplashIndex = 0;      //当前正在执行的闪屏索引

    /**
     * With these defaults an image entry held for 1.5 s takes 700 + 1500 + 700 ms, plus a 50 ms
     * pause before the next entry, so 2950 ms in all. Video entries skip the pause.
     */
    private long ANIM_IN_TIME     = 700;                    //闪屏渐入动画时间，单位ms
    private long ANIM_OUT_TIME     = 700;                   //闪屏渐出动画时间，单位ms
    private long STEP_PAUSE_TIME = 50;                      //每一步停顿的时间，单位ms

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_activity_splash);

        m_RelativeLayout = findViewById(R.id.view);
        //通过比例适配，将原始尺寸图适应不同屏幕的大小
        AdapterUtils.getInstance().adapter(this);

        //加载闪屏数据
        m_SplashInfosList = getSplashInfoList();
        startSplash();
    }

    //开始播放闪屏
    private void startSplash() {
        // A null list means package info or metadata was unavailable, and an empty list means no
        // entry parsed. Both end the splash at once, as does a launch that is not fresh.
        m_CurrentSplashIndex = 0;
        //若配置数据为空，或者应用是从后台切回前台的，则直接跳过闪屏
        if(m_SplashInfosList == null || m_SplashInfosList.size() == 0 || checkReClickLauncherIconByHome()){
            onSplashFinish();
            return;
        }
        //播放闪屏
        playSplash();
    }
    //检测应用是否是正常启动
    private boolean checkReClickLauncherIconByHome()
    {
        //判断如果是新应用启动则会显示闪屏
        if(SolravikHelper.newLuanchApp) {
            Log.i(getPackageName(), "应用新启动");
            return false;
        }
        // newLuanchApp is cleared in onSplashFinish. While it stays false, later creations of this
        // activity land here and skip every splash.
        Log.i(getPackageName(), "应用从后台进入前台，包括进入后台后，点击桌面应用图标进入");
        return true;
    }
    //播放下一个闪屏
    private void playSplash(){
        // Past the last entry the sequence ends. A null entry also ends the whole sequence rather
        // than being skipped.
        if(m_CurrentSplashIndex < 0 || m_CurrentSplashIndex >= m_SplashInfosList.size()){
            onSplashFinish();
            return;
        }
        SplashInfo splashInfo = m_SplashInfosList.get(m_CurrentSplashIndex);
        if(splashInfo == null){
            onSplashFinish();
            return;
        }
        switch (splashInfo.getSplashType()) {
            case Image:
                // Images advance after a STEP_PAUSE_TIME pause and videos advance at once. In both
                // cases the index moves only after the entry's fade-out has finished.
                splashImageAppearEffect(new ISplashAnimListener() {
                    @Override
                    public void onFinish() {
                        m_CurrentSplashIndex++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playSplash();
                            }
                        }, STEP_PAUSE_TIME);
                    }
                });
                break;
            case Video:
                splashVideoAppearEffect(new ISplashAnimListener() {
                    @Override
                    public void onFinish() {
                        m_CurrentSplashIndex++;
                        playSplash();
                    }
                });
                break;
        }
    }

    //图底闪屏显示
    private void splashImageAppearEffect(final ISplashAnimListener splashAnimListener)
    {
        //获取当前图底闪屏配置
        final SplashInfo currentSplashInfo = m_SplashInfosList.get(m_CurrentSplashIndex);
        //若之前的有视频闪屏则进行隐藏
        if(m_VideoSplashView != null) {     //隐藏视频闪屏
            m_VideoSplashView.setVisibility(View.INVISIBLE);
        }
        //若图底闪屏还未创建则进行创建
        if(m_ImageSplashView == null){      //创建图底闪屏
            // Each view is created once on first use, added to the layout and reused for later
            // entries. Switching between entry types only toggles visibility.
            m_ImageSplashView = new ImageView(this);
            m_ImageSplashView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            m_RelativeLayout.addView(m_ImageSplashView);
        }
        //设置图底闪屏为显示
        m_ImageSplashView.setVisibility(View.VISIBLE);
        //加载对应的图底并设置背景色
        Bitmap bitmap = null;
        // The background colour is set inside the same try, so a colour string Color.parseColor
        // rejects also leaves bitmap null. The entry is then skipped just like an unreadable
        // asset.
        try (InputStream is = getAssets().open(currentSplashInfo.getSplashPath()))
        {
            m_ImageSplashView.setBackgroundColor(Color.parseColor(currentSplashInfo.getBgColor()));
            bitmap = BitmapFactory.decodeStream(is);
        }catch (Exception e){
            e.printStackTrace();
        }
        //图片读取失败则直接退出
        if(bitmap == null){
            Log.e(getPackageName(), "閃屏讀取失敗:" + currentSplashInfo.getSplashPath());
            // Skipping calls the listener directly, with no fades, so playSplash moves on after
            // its usual pause.
            if(splashAnimListener != null){
                splashAnimListener.onFinish();
            }
            return;
        }
        //将图片设置到图底闪屏
        m_ImageSplashView.setImageBitmap(bitmap);
        //进行渐入动画播放
        playAnimIn(new ISplashAnimListener() {
            // The hold converts seconds to milliseconds and truncates. For example, a durationTime
            // of 1.5 gives 1500 ms and 0.0005 gives 0.
            @Override
            public void onFinish() {
                //渐入动画播放结束后，进行对应时间的停留
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //渐入停留时间过后，进行渐出动画的播放
                                playAnimOut(splashAnimListener);
                            }
                        }, (long)(currentSplashInfo.durationTime * 1000));
            }
        });
    }

    //视频闪屏显示
    private void splashVideoAppearEffect(final ISplashAnimListener splashAnimListener)
    {
        //获取当前的视频闪屏配置信息
        final SplashInfo currentSplashInfo = m_SplashInfosList.get(m_CurrentSplashIndex);
        //若之前的有图底闪屏则进行隐藏
        if(m_ImageSplashView != null){      //隐藏图底闪屏
            m_ImageSplashView.setVisibility(View.INVISIBLE);
        }
        //若视频闪屏还未创建则进行创建
        if(m_VideoSplashView == null) {     //创建视屏闪屏
            m_VideoSplashView = new SolravikVideoView(this);
            m_VideoSplashView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            m_VideoSplashView.setMediaController(null);
            m_RelativeLayout.addView(m_VideoSplashView);
        }
        //设置视频闪屏为显示
        m_VideoSplashView.setVisibility(android.view.View.VISIBLE);

        //获取视频文件对应的沙盒存储路径
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + currentSplashInfo.getSplashPath();
        //将打包内资源释放至读写空间内
        Deposit( path, currentSplashInfo.getSplashPath() );
        //开始准备播放
        m_VideoSplashView.setVideoPath( path );
        // The path set above points into the app-specific Downloads directory, because
        // setVideoPath takes a filesystem path and an asset has none. Deposit copies the asset
        // there only when no file exists yet, so later runs reuse the earlier copy.
        m_VideoSplashView.setFocusable( true );
        //设置播放结束后调用的方法
        m_VideoSplashView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The entry ends only when playback completes: the video is paused and then faded out,
            // and the fade-out's callback advances the index. start() is deferred to the fade-in
            // callback below, so the view fades in before playback begins.
            public void onCompletion(MediaPlayer mediaPlayer) {
                //暂停播放视频
                m_VideoSplashView.pause();
                //开发渐出动画的
                playAnimOut(splashAnimListener);
            }
        });
        //进行渐入动画播放
        playAnimIn(new ISplashAnimListener() {
            @Override
            public void onFinish() {
                //渐入动画播放结束后开启视频播放
                m_VideoSplashView.start();
            }
        });
    }
    //渐入动画播放
    private void playAnimIn(final ISplashAnimListener animListener) {
        //获取当前闪屏配置
        final SplashInfo currentSplashInfo = m_SplashInfosList.get(m_CurrentSplashIndex);
        //若配置为空则退出
        if(currentSplashInfo == null){
            animListener.onFinish();
            return;
        }
        //创建渐变的动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(ANIM_IN_TIME);
        // setFillAfter keeps the final alpha once the animation ends. The view stays fully visible
        // after a fade-in and fully transparent after a fade-out, until the next fade-in restarts
        // it from 0.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                //动画播放结束时调用播放结束回调
                if(animListener != null) {
                    animListener.onFinish();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        //按类型选择渐变的面板
        switch (currentSplashInfo.getSplashType()){
            // The view to animate is chosen by the entry's type, so it matches the view the appear
            // method has just made visible.
            case Image:
                m_ImageSplashView.startAnimation(alphaAnimation);
                break;
            case Video:
                m_VideoSplashView.startAnimation(alphaAnimation);
                break;
        }
    }
    //渐出动画播放
    private void playAnimOut(final ISplashAnimListener animListener) {
        //获取当前闪屏配置
        final SplashInfo currentSplashInfo = m_SplashInfosList.get(m_CurrentSplashIndex);
        //若配置为空则退出
        if(currentSplashInfo == null){
            animListener.onFinish();
            return;
        }
        //创建渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIM_OUT_TIME);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                //动画播放结束时调用播放结束回调
                if(animListener != null) {
                    animListener.onFinish();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        //按类型选择渐变面板
        switch (currentSplashInfo.getSplashType()){
            case Image:
                m_ImageSplashView.startAnimation(alphaAnimation);
                break;
            case Video:
                m_VideoSplashView.startAnimation(alphaAnimation);
                break;
        }
    }

    //闪屏结束
    protected void onSplashFinish(){
        //闪屏结束进入下一个场景
        SolravikHelper.newLuanchApp = false;
        // Clearing newLuanchApp first makes checkReClickLauncherIconByHome treat any later start
        // of this activity as a return from the background.
        goNextActivity();
    }
    //进入下一个场景
    protected void goNextActivity(){
        // The method is protected, so a subclass can replace the hand-off. The default goes
        // through enterActivity.
        enterActivity();
    }
    //进行Activity的跳转
    private void enterActivity() {
        //获取下个Activity的类型
        Class<?> nextActivity = getNextActivity();
        //若没有指定下一个Activity的类型，则从配置文件中读取
        if (nextActivity == null) {
            nextActivity = getNextActivityFromXML();
        }
        //指定Activity切换
        startActivity(new Intent(SplashActivity.this, nextActivity));
        //设置Activity切换渐变动画
        overridePendingTransition(R.anim.wp_activity_fade_in, R.anim.wp_activity_fade_out);
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }

    //重定义，用于获取下一个Activity的类型
    protected Class<?> getNextActivity() {
        // Returning null defers to the WP_SPLASH_NEXT_ACTIVITY manifest entry. A subclass
        // overrides this to name the next activity directly.
        return null;
    }
    //失败的情况下，会默认在AndroidManifest.xml获取下一个Activity的类型
    private Class<?> getNextActivityFromXML() {
        Class<?> clazz = null;
        String nextActivity = "";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // The value must be a fully qualified class name. Missing metadata, an empty name and
            // an unknown class all reach a catch and return null.
            nextActivity = info.metaData.getString("WP_SPLASH_NEXT_ACTIVITY", "");
            clazz = Class.forName(nextActivity);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
        return clazz;
    }

    //从AndroidMainfest.xml配置文件中读取的闪屏信息
    private List<SplashInfo> getSplashInfoList()
    {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == appInfo) {
            return null;
        }
        Bundle metaData = appInfo.metaData;
        String splashInfoStr = "";
        List<SplashInfo> splashInfoList = null;
        if (metaData != null) {
            // Entries are separated by '|' and fields by ':'. For example,
            // "image:#FFFFFF:logo.png:2|video:intro.mp4" gives an image on white held for 2 s,
            // then a video. Both split patterns are character classes, so the separators are
            // matched literally. A non-empty string with no valid entries yields an empty list,
            // which startSplash treats like no configuration.
            splashInfoStr = metaData.getString("WP_SPLASH_INFO", "");

            if (splashInfoStr != null && splashInfoStr != "")
            {
                splashInfoList = new ArrayList<>();
                SplashInfo splashInfo;
                String[] splashListStr = splashInfoStr.split("[|]");
                if (splashListStr.length > 0) {
                    for (int i = 0; i < splashListStr.length; i++) {
                        String[] splashDetailStr = splashListStr[i].split("[:]");
                        // Entries with fewer than two fields are skipped. An image needs exactly
                        // four fields and a video exactly two, so a colon inside a path or colour
                        // drops that entry, and unknown types are ignored.
                        if (splashDetailStr == null || splashDetailStr.length <= 1) {
                            continue;
                        }

                        String splashType = splashDetailStr[0];
                        if (splashType.equals("image")) {
                            if (splashDetailStr.length == 4) {
                                try {
                                    String colorStr = splashDetailStr[1];
                                    String pathStr = splashDetailStr[2];
                                    // A non-numeric duration throws here, and the catch drops only
                                    // that entry.
                                    float durationTime = Float.parseFloat(splashDetailStr[3]);
                                    splashInfo = new SplashInfo();
                                    splashInfo.setSplashType(SplashType.Image);
                                    splashInfo.setBgColor(colorStr);
                                    splashInfo.setSplashPath(pathStr);
                                    splashInfo.setDurationTime(durationTime);
                                    splashInfoList.add(splashInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        else if (splashType.equals("video"))
                        {
                            if (splashDetailStr.length == 2) {
                                try {
                                    String pathStr = splashDetailStr[1];
                                    splashInfo = new SplashInfo();
                                    splashInfo.setSplashType(SplashType.Video);
                                    splashInfo.setSplashPath(pathStr);
                                    splashInfoList.add(splashInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        return splashInfoList;
    }

    //将资源文件释放到指定路径（已存在则跳过）
    public Boolean Deposit(String toPath, String fileName )
    {
        try {
            File file = new File(toPath);
            // An existing file is kept as it is, so the asset is copied only the first time this
            // path is used.
            if (!file.exists()) {
                InputStream is = getAssets().open(fileName);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(toPath);
                int len = -1;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop. Chunks of up to 1024
                // bytes are written as they are read.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
            }
        }catch (IOException  e){
            e.printStackTrace();
            // Deleting the possibly partial file lets a later call copy the asset again, since the
            // copy runs only when the file is absent.
            new File(toPath).delete();
            return false;
        }
        return true;
    }
}
