package com.lornera.clocknwinterlive.clock1;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lornera.clocknwinterlive.R;

import java.util.Date;

/**
 * Live wallpaper using the img2 background, with the same scrolling mirror, flying images,
 * draggable analog clock and spinning ball.
 */
public class ClockWallpaperService2 extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    /**
     * Engine that repaints about every 20 ms while visible and reads the "displayHandSec"
     * preference.
     */
    private class ClockWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        Bitmap bmp;
        private Paint paint;



        int X;
        /**
         * Bound to the Looper of the constructing thread, so draw() runs there.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService2.this);
        private boolean displayHandSec;
        private Paint paint1,paint2,paint3;

        private AnalogClock clock;
        private int[] colors = new int[]{0xffff0000,0xff0000ff,0xffa2bc16};
        Bitmap img1,img2,ball;
        Bitmap bgr;

        int bgrW, bgrH, bgrScroll, dBgrY;
        float acc, dY;
        int initialY, angle;
        int ballW, ballH;
        boolean reverseBackroundFirst;
        int Y;
        int xclock, yclock, clocksize;
        Bitmap bgrReverse;

        public ClockWallpaperEngine(){
            super();
            // Matched by the unregister in onSurfaceDestroyed.
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec",true);

            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(8);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(6);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(3);

            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img2);

            bgrW = bgr.getWidth();
            bgrH = bgr.getHeight();
            bgrScroll=0;// bgrScroll sẽ tăng dần theo từng frame
            dBgrY=1; // tốc độ scroll của background
            acc=5;
            dY=0;
            initialY=300;
            angle=0;  // góc xoay của bóng
            ballW = ball.getWidth(); // chiều rộng của bóng
            ballH = ball.getHeight(); // chiều cao của bóng
            y=200;
            clock = new AnalogClock(getApplicationContext());

            setTouchEventsEnabled(true);
            // Runs before onSurfaceChanged, while width and height are still 0.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Duplicate posts do not stack, because draw() removes the runner before it reposts.
            if (visible) handler.post(drawRunner);
            else handler.removeCallbacks(drawRunner);
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new surface for this engine: listen again, and take any change made meanwhile.
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec",true);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            // The images start at the right edge, move right and then wrap to the left side.
            x=width;
            // Must match the surface size, because draw(Canvas) builds its source Rects from width
            // and height.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img2), width, height, true); // Scale bitmap
            Matrix matrix = new Matrix();

            matrix.setScale(-1f,1f); // Thiết lập một ma trận transform sử dụng để phản chiếu ngang bitmap.
            // Same-size horizontal mirror. Its right edge equals bgr's left edge, so the join is
            // seamless.
            bgrReverse = Bitmap.createBitmap(bgr,0,0,width,height,matrix,true); // Tạo một bitmap mới từ bitmap gốc, với ma trận transform được áp dụng.

            // căn giữa quả bóng trong chiều rộng màn hình
            X = width/2 - ballW/2;
            // vị trí của thành phần trên chiều dọc của màn hình
            Y = height - 200; // vị trí của bóng ở dưới đáy màn hình, cách đáy là 200px
            xclock = width/2; // vị trí x của đồng hồ. bằng kích thước 1 nửa chiều rộng của màn hình
            yclock = height/2; // vị trí y của đồng hồ. bằng kích thước 1 nửa chiều cao màn hình
            // For example, width 1440 gives a clock size of 561.
            clocksize = (int)(width*0.39f); // kích thước của đồng hồ
        }

        /**
         * Draws one frame and then schedules the next. Removing callbacks first keeps a single
         * pending runner, even when called from onOffsetsChanged.
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();// lock canvas for draw.
                if(canvas!=null) draw(canvas);
            } finally {
                if (canvas != null) {
                    // Unlock canvas for display
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // this will repeat again after 20ms
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        /**
         * The background is split at bgrScroll. For example, with width 1440 and bgrScroll 40, bgr
         * columns 0..1400 go to 40..1440 and mirror columns 1400..1440 go to 0..40.
         */
        private void draw(Canvas c) {

            // The below code is used to scroll the background image and animate the ball.
            Rect fromRect1 = new Rect(0,0,width-bgrScroll,height);
            Rect toRect1 = new Rect(bgrScroll,0,width,height);
            Rect fromRect2 = new Rect(width-bgrScroll,0,width,height);
            Rect toRect2 = new Rect(0,0,bgrScroll,height );

            if(!reverseBackroundFirst){
                // At bgrScroll 0, toRect2 is empty, so only bgr shows.
                c.drawBitmap(bgr,fromRect1,toRect1,null);
                c.drawBitmap(bgrReverse,fromRect2,toRect2,null);
            }else{
                c.drawBitmap(bgr,fromRect2,toRect2,null);
                c.drawBitmap(bgrReverse,fromRect1,toRect1,null);
            }


            bgrScroll += dBgrY; // tăng bgrScroll theo tốc độ scroll
            // After a full width, the mirror fills the screen, so the two images swap and the
            // motion continues smoothly.
            if(bgrScroll>=width) { // nếu vuợt màn hình
                bgrScroll=0; // quay lại từ đầu
                reverseBackroundFirst = !reverseBackroundFirst; // đổi thứ tự giữa ảnh gốc và ảnh phản chiếu
            }

            paint = new Paint();
            c.drawBitmap(img1,x,y,null);
            c.drawBitmap(img2,x+100,y+250,null);
            int canvasW = c.getWidth();


            // đưa hình bay về bên trái khi đã ra khỏi màn hình
            if (x > canvasW + 100) {
                // Wrapping waits until img2, offset +100, is also off screen, then both restart
                // 160 px left of the edge.
                x = -160;
            }

            x+=3;
            // Passing the current time each frame keeps the hands moving, and xclock/yclock carry
            // any drag.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,paint3, colors, displayHandSec);
            clock.draw(c);

            angle +=3;
            // 363 becomes 0, keeping the angle within 0..360.
            if(angle > 360 ) angle=0;
            c.save();
            // Spins the ball about its own centre.
            c.rotate(angle,X+ballW/2,Y+ballH/2);
            c.drawBitmap(ball,X,Y,null);
            // Drops the rotation before the next frame.
            c.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // An immediate redraw that also restarts the 20 ms timer.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int xc = (int)event.getX();
            int yc = (int)event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The clock is moved only while the touch stays within a clocksize square
                    // around it. A fast move outside that square ends the drag.
                    if(xc >= xclock-clocksize/2 && xc<=xclock+clocksize/2 &&
                            yc >= yclock-clocksize/2 &&yc<=yclock+clocksize/2){
                        xclock = xc;yclock=yc;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if("displayHandSec".equals(key)){
                // Defaults to showing the second hand.
                displayHandSec = sharedPreferences.getBoolean("displayHandSec",true);
            }
        }
    }
}
