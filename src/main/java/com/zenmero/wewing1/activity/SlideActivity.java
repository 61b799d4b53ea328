/*
 * Shows a one-time guide of swipeable full-screen images before WelcomeActivity. A "first" flag in
 * the shared preferences decides what happens. If the flag is already cleared, the activity
 * forwards straight away and finishes; otherwise init builds the pages and the dot indicator. Each
 * page change slides the current-dot cursor, and delayed handler messages show the enter button
 * only on the last page. Tapping that button clears the flag, so later launches skip the guide.
 */
package com.zenmero.wewing1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmero.wewing1.R;

import java.util.ArrayList;
import java.util.List;

public class SlideActivity extends BaseActivity {

    /**
     * Each entry is one page and one dot, and both the last-page test and the position modulo use
     * the array's length.
     */
    private int[] ids = {R.mipmap.ic_launcher, R.mipmap.ic_launcher};

    private LinearLayout linearDots;                // 小圆点所在的布局
    private ImageView ivCurDot;                     // 显示当前的小圆点
    private Button btnInto;                        // 显示立即体验的按钮
    private ViewPager viewPager;                    // 显示图片的容器
    private List<View> pics = new ArrayList<View>();    // 存放滑动的图片View容器
    /**
     * The index of the page shown before the current change. moveCursorTo uses it as the starting
     * point, so it is updated only after the cursor has moved.
     */
    private int curPos = 0;                            // 当前的index
    /**
     * Set to the cursor's width before each draw; the cursor for page i sits at offset * i pixels.
     */
    private int offset;                                // 每个小圆点之间的初始化距离，为了计算出当前的小圆点的位置
    private static final int TO_THE_END = 0;
    private static final int LEAVE_FROM_END = 1;

    /**
     * The handler is created on the UI thread, so its messages run there, and all it does is show
     * or hide the enter button.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TO_THE_END)
                btnInto.setVisibility(View.VISIBLE);
            else if (msg.what == LEAVE_FROM_END)
                btnInto.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide);

        btnInto = findViewById(R.id.btn_into);
        viewPager = findViewById(R.id.viewPager);
        linearDots = findViewById(R.id.linear_dot);
        ivCurDot = findViewById(R.id.cur_dot);

        // The flag defaults to true, so a fresh install shows the guide.
        boolean first = mPreferences.getBoolean("first", true);

        if (!first) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            init();
        }
        btnInto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before leaving makes every later launch take the forward
                // branch above.
                mEditor.putBoolean("first", false).commit();
                startActivity(new Intent(SlideActivity.this, WelcomeActivity.class));
                finish();
            }
        });
    }

    private void init() {
        // 初始化小圆点的指示器
        if (!initDots())
            Log.e("MainActivity", "初始化小圆点指示器失败");
        // Emptying the list first keeps a repeated init from adding duplicate pages.
        pics.clear();
        // 将PagerImageView放入到pics里头去
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = buildImageView(ids[i]);
            pics.add(iv);
        }
        // 获取view树的监听器，这里主要用于获取小圆点之间的初始化距离
        ViewTreeObserver observer = ivCurDot.getViewTreeObserver();
        // 设置树在下次绘制之前的回调接口
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is never removed, so offset is refreshed before every draw, and it
                // stays 0 until the first draw.
                offset = ivCurDot.getWidth();

                // 返回true,表示正常绘制，返回false，将取消树的绘制
                return true;
            }
        });

        GuidePagerAdapter adapter = new GuidePagerAdapter(pics);
        viewPager.setAdapter(adapter);
        viewPager.clearAnimation();
        // 为ViewPager监听Page切换监听器，便于小圆点的切换，以及立即体验按钮的显示和隐藏
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {// 在ViewPager中的Page中被选中
                // The modulo maps an adapter position onto an image index; with two images,
                // position 1 gives pos 1.
                int pos = position % ids.length;// page对应当前的position

                moveCursorTo(pos);

                // With two images, moving from 0 to 1 gives pos 1, the last index, so the button
                // appears 100 ms later. Moving from 1 to 0 gives pos 0 while curPos is still 1, so
                // the button is hidden. Any other move sends no message.
                if (pos == ids.length - 1) {
                    handler.sendEmptyMessageDelayed(TO_THE_END, 100);
                } else if (curPos == ids.length - 1) {
                    handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
                }

                // Updated last because moveCursorTo and the check above both need the previous
                // position.
                curPos = pos;
                super.onPageSelected(position);
            }
        });
    }

    /**
     * 构造ImageView
     *
     * @param resId
     * @return
     */
    private ImageView buildImageView(int resId) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(resId);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    /**
     * 初始化小圆点的方法
     *
     * @return
     */
    private boolean initDots() {
        boolean isSuccess = true;
        // With no images, no dots are added and the method returns false, which init only logs.
        if (ids.length > 0) {
            // 初始化每个小圆点指示器
            for (int i = 0; i < ids.length; i++) {
                ImageView ivDot = new ImageView(this);
                ivDot.setImageResource(R.drawable.none);
                // 设置小圆点的宽高，以及权重
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                ivDot.setLayoutParams(llp);
                linearDots.addView(ivDot);
            }
        } else
            isSuccess = false;
        return isSuccess;
    }

    /**
     * 将当前小圆点从curPos平移到to，偏移量为offset * 位置
     *
     * @param to
     */
    private void moveCursorTo(int to) {
        AnimationSet animationSet = new AnimationSet(true);
        // Slides the cursor from the old dot to the new one: with offset 20 and a move from 0 to
        // 1, x goes from 0 to 20 pixels.
        TranslateAnimation tAnim = new TranslateAnimation(offset * curPos, offset * to, 0, 0);
        animationSet.addAnimation(tAnim);
        animationSet.setDuration(300);
        // fillAfter keeps the cursor at its end position, and each new animation starts at offset
        // * curPos, which is where the previous one stopped.
        animationSet.setFillAfter(true);
        ivCurDot.startAnimation(animationSet);
    }

    /**
     * Serves the prebuilt views. Each position's view is also its page key, and isViewFromObject
     * matches keys by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> mList;

        public GuidePagerAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // getCount equals the list size, so position % size is simply position here.
            container.removeView(mList.get(position % mList.size()));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at index 0 and returns that same view as the key for this position.
            container.addView(mList.get(position % mList.size()), 0);
            return mList.get(position % mList.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no state, and restoreState ignores whatever it is given, so no page state is
            // saved here.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

    }
}
