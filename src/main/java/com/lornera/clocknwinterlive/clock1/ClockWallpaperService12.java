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
 * Live wallpaper with the same scene as the other clock wallpapers but using the img12 background:
 * a scrolling mirrored background, flying images, a draggable analog clock and a spinning ball.
 */
public class ClockWallpaperService12 extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    /**
     * Engine that redraws about every 20 ms while visible and tracks the "displayHandSec"
     * preference.
     */
    private class ClockWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        Bitmap bgrReverse;
        private Paint paint;



        int X;
        /**
         * With no Looper given, the handler uses the constructing thread's Looper, so all drawing
         * runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private int[] colors = new int[]{0xffff0000,0xff0000ff,0xffa2bc16};
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService12.this);
        private AnalogClock clock;
        private boolean displayHandSec;
        private Paint paint1,paint2,paint3;
        Bitmap img1,img2,ball;
        Bitmap bgr;
        Bitmap bmp;

        int bgrW, bgrH, bgrScroll, dBgrY;
        boolean reverseBackroundFirst;
        int xclock, yclock, clocksize;
        float acc, dY;
        int initialY, angle;
        int ballW, ballH;
        int Y;

        public ClockWallpaperEngine(){
            super();

            // Paired with the unregister in onSurfaceDestroyed.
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
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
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
            // The first frame runs before onSurfaceChanged, while width and height are still 0.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Safe to post repeatedly, because draw() clears any pending runner before it
            // schedules the next one.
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
            // The flying images begin at the right edge and drift right, then wrap around to the
            // left.
            x=width;
            // draw(Canvas) takes source Rects in surface pixels, which only works if bgr matches
            // the surface size.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img12), width, height, true); // Scale bitmap
            Matrix matrix = new Matrix();

            matrix.setScale(-1f,1f); // Thiết lập một ma trận transform sử dụng để phản chiếu ngang bitmap.
            // Horizontal mirror of the same size. Its right edge repeats bgr's left edge, so the
            // two images join seamlessly.
            bgrReverse = Bitmap.createBitmap(bgr,0,0,width,height,matrix,true); // Tạo một bitmap mới từ bitmap gốc, với ma trận transform được áp dụng.

            // căn giữa quả bóng trong chiều rộng màn hình
            X = width/2 - ballW/2;
            // vị trí của thành phần trên chiều dọc của màn hình
            Y = height - 200; // vị trí của bóng ở dưới đáy màn hình, cách đáy là 200px
            xclock = width/2; // vị trí x của đồng hồ. bằng kích thước 1 nửa chiều rộng của màn hình
            yclock = height/2; // vị trí y của đồng hồ. bằng kích thước 1 nửa chiều cao màn hình
            // For example, a 720 px wide screen gives a clock size of 280.
            clocksize = (int)(width*0.39f); // kích thước của đồng hồ
        }

        /**
         * Draws a frame and then reschedules. The removeCallbacks before postDelayed ensures only
         * one runner is ever queued, including when onOffsetsChanged calls draw() directly.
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
         * The background is split at bgrScroll. For example, with width 720 and bgrScroll 200, bgr
         * columns 0..520 are drawn at 200..720 and mirror columns 520..720 are drawn at 0..200.
         */
        private void draw(Canvas canvas) {
            // The below code is used to scroll the background image and animate the ball.
            // tính toán vị trí và vùng hiển thị của 2 bitmap background.
            // các Rect chỉ định vùng nguồn và vùng đích khi vẽ lên canvas
            Rect fromRect1 = new Rect(0,0,width-bgrScroll,height);
            Rect toRect1 = new Rect(bgrScroll,0,width,height);
            Rect fromRect2 = new Rect(width-bgrScroll,0,width,height);
            Rect toRect2 = new Rect(0,0,bgrScroll,height );

            // nếu chưa đảo thì vẽ ảnh gốc bgr vào toRect1 và ảnh phản chiếu vào toRect2,
            // ngược lại vẽ ảnh gốc vào toRect2 và ảnh phản chiếu vào toRect1
            if(!reverseBackroundFirst){
                // When bgrScroll is 0, toRect2 has zero width, so nothing from the mirror is
                // drawn.
                canvas.drawBitmap(bgr,fromRect1,toRect1,null);
                canvas.drawBitmap(bgrReverse,fromRect2,toRect2,null);
            }else{
                canvas.drawBitmap(bgr,fromRect2,toRect2,null);
                canvas.drawBitmap(bgrReverse,fromRect1,toRect1,null);
            }

            bgrScroll += dBgrY; // tăng bgrScroll theo tốc độ scroll
            // Once the mirror covers the whole screen, the two images swap places so the scene
            // keeps moving right.
            if(bgrScroll>=width) { // nếu vuợt màn hình
                bgrScroll=0; // quay lại từ đầu
                reverseBackroundFirst = !reverseBackroundFirst; // đổi thứ tự giữa ảnh gốc và ảnh phản chiếu
            }

            paint = new Paint();
            canvas.drawBitmap(img1,x,y,null);
            canvas.drawBitmap(img2,x+100,y+250,null);
            int canvasW = canvas.getWidth();

            // đưa hình bay về bên trái khi đã ra khỏi màn hình
            if (x > canvasW + 100) {
                // Wraps only after img2, drawn 100 px further right, has left the screen. Both
                // re-enter from 160 px left of the edge.
                x = -160;
            }

            x+=3;
            // New Date() each frame keeps the hands current, and xclock/yclock reflect any drag.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,paint3, colors, displayHandSec);
            clock.draw(canvas);

            angle +=3;
            // An angle of 363 goes back to 0, so the angle never exceeds 360.
            if(angle > 360 ) angle=0;
            canvas.save(); // lưu trạng thái canvas
            // The pivot is the ball's centre, so the ball spins in place.
            canvas.rotate(angle, X + ballW/2, Y + ballH/2);
            canvas.drawBitmap(ball, X, Y, null);
            // Restores the canvas so the rotation does not carry over.
            canvas.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Draws at once and restarts the frame timer.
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
                    // The drag works only while the touch is inside a clocksize square centred on
                    // the clock. Moving the finger faster than the square follows ends the drag.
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
                // The second hand is shown unless the stored value is false.
                displayHandSec = sharedPreferences.getBoolean("displayHandSec",true);
            }
        }
    }
}
