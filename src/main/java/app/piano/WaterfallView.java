/*
 * Draws falling notes on a translucent SurfaceView placed above other views. surfaceCreated sets
 * up the paints and starts a thread that loops every 6 ms. Each pass clears the surface and fills
 * a rectangle for each note in WaterfallActivity2.activeNoteRows whose element 4 equals 4. The
 * volatile running flag ends the loop once it is cleared by surfaceDestroyed or by the view
 * turning invisible; each surfaceCreated starts a new thread.
 */
package app.piano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.wy.color.pianoblock.WaterfallActivity2;

import java.util.Iterator;
import java.util.List;

public class WaterfallView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public SurfaceHolder holder;
	public volatile boolean running = true;

	public WaterfallView( Context context) {
		super( context );

		holder = getHolder();
		setZOrderOnTop( true );
		getHolder().setFormat( PixelFormat.TRANSLUCENT );

		holder.addCallback( this );
		setFocusable( true );
	}

	public Paint	bluePaint	= new Paint();
	public Paint	tealPaint	= new Paint();
	public Paint	yellowPaint	= new Paint();
	public Paint	goldPaint	= new Paint();

	public void drawNotes( Canvas canvas, Paint paint ) {
		// 队
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
		if ( WaterfallActivity2.activeNoteRows != null ) {

			synchronized (WaterfallActivity2.activeNoteRows) {
				Iterator<List<int[]>> rows = WaterfallActivity2.activeNoteRows.iterator();
				while ( rows.hasNext() ) {
					List<int[]> noteRow = rows.next();

					for ( int[] note : noteRow ) {
						if ( note[ 4 ] == 4 ) {
							// 顶
							canvas.drawRect( note[ 0 ], note[ 1 ], note[ 2 ], note[ 3 ], bluePaint );
						}
					}
				}
			}
		}
		}

	}

	public void drawFrame( Canvas canvas ) {
		Paint blueFill = new Paint();
		blueFill.setStyle( Paint.Style.FILL );
		blueFill.setAlpha( 180 );
		blueFill.setAntiAlias( false );


		drawNotes( canvas, blueFill );
	}

	@Override
	public void onVisibilityChanged( View changedView, int visibility ) {

		super.onVisibilityChanged( changedView, visibility );

		if ( visibility == View.VISIBLE ) {
			// Setting running back to true does not restart a thread that has already left its
			// loop.
			running = true;
		}
		if ( visibility == View.INVISIBLE ) {
			running = false;

		}

	}

	// 循环体
	@Override
	public void run() {

		// 不停循环
		while ( running ) {

			// 延时6毫秒
			try {
				Thread.sleep( 6 );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}

			// lockCanvas returns null while the surface is unavailable, and that frame is skipped.
			// The CLEAR fill erases the previous frame, which the translucent surface would
			// otherwise keep.
			Canvas canvas = holder.lockCanvas( null );
			if ( canvas != null ) {
				canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR ); // 清屏幕
				drawFrame( canvas );
				holder.unlockCanvasAndPost( canvas );
			}
		}
	}

	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {

	}

	@Override
	public void surfaceCreated( SurfaceHolder holder ) {
		bluePaint.setColor( Color.argb( 255, 55, 201, 237 ) );

		tealPaint.setColor( Color.argb( 255, 27, 233, 221 ) );

		yellowPaint.setColor( Color.argb( 255, 247, 245, 45 ) );

		goldPaint.setColor( Color.argb( 255, 237, 205, 55 ) );
		int[] colors = new int[] { Color.parseColor( "#f772d1" ), Color.parseColor( "#c872f2" ) };

		// The two colours mirror across a 400 by 400 px diagonal, replacing the solid colour set
		// above.
		LinearGradient gradient = new LinearGradient( 0, 0, 400, 400, colors, null,
				Shader.TileMode.MIRROR );

		bluePaint.setShader( gradient );

		new Thread( this ).start();// 创建一个绘图线程

	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) {
		running = false;

	}

}
