package app.piano.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.wy.color.pianoblock.MyiApplication;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A plain stand-in for an engraved score (a score renderer is not rebuilt here): it draws the
 * shown notes as bars at their pitches (rows) and times (columns), marks the step the player is
 * on, scrolls with the player, and lays the same drawing out on pages for saving.
 */
public class SheetView extends View {
    /** The unit the screen sizes the sheet by: the sheet is staffUnit * 36 high. */
    public static int staffUnit = 10;
    private static final int PAGE_WIDTH = 840, PAGE_HEIGHT = 1090, ROWS_PER_PAGE = 5, QUARTERS_PER_ROW = 8;

    private final boolean onlyOne;
    private final int hand;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MidiSong song;
    private SettingsData settings;
    private MidiPlayer player;
    PianoKeyboardView piano;
    private ArrayList<ScheduledNote> notes = new ArrayList<ScheduledNote>();
    private final HashSet<ScheduledNote> leftHand = new HashSet<ScheduledNote>();
    private int lowKey = 48, highKey = 72;

    public SheetView(Activity activity, boolean onlyOne, int hand) {
        super(activity);
        this.onlyOne = onlyOne;
        this.hand = hand;
        staffUnit = Math.max(4, MyiApplication.screenHeight / 80);
    }

    /** Takes the song's notes: only the chosen hand's when onlyOne, else both hands'. */
    public void init(MidiSong song, SettingsData settings) {
        this.song = song;
        this.settings = settings;
        notes = song.notesOf(onlyOne ? hand : 2);
        leftHand.clear();
        for (int i = 1; i < song.getTracks().size(); i++) {
            leftHand.addAll(song.getTracks().get(i).notes);
        }
    }

    public void setPlayer(MidiPlayer player) {
        this.player = player;
    }

    public void setpiano(PianoKeyboardView piano) {
        this.piano = piano;
    }

    /** Sets the drawn key range from the notes, one row of margin each side. */
    public void prepare() {
        if (notes.isEmpty()) {
            return;
        }
        lowKey = 127;
        highKey = 0;
        for (ScheduledNote n : notes) {
            lowKey = Math.min(lowKey, n.note - 1);
            highKey = Math.max(highKey, n.note + 1);
        }
        invalidate();
    }

    public void recycle() {
        piano = null;
    }

    /** Called when a note of the awaited step has been played. */
    public void notePlayed() {
        invalidate();
    }

    private int ticksPerRow() {
        return QUARTERS_PER_ROW * MyiApplication.ticksPerQuarter;
    }

    public int getPageCount() {
        long ticksPerPage = (long) ticksPerRow() * ROWS_PER_PAGE;
        return (int) Math.max(1, (song.getEndTick() + ticksPerPage - 1) / ticksPerPage);
    }

    /** Draws page pagenum (from 1) onto an 840 x 1090 canvas: the title, then five rows of notes. */
    public void drawPage(Canvas canvas, int pagenum) {
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setTypeface(MyiApplication.typeface);
        paint.setTextSize(28);
        if (pagenum == 1) {
            canvas.drawText(song.getTitle(), 20, 45, paint);
        }
        long first = (long) (pagenum - 1) * ROWS_PER_PAGE * ticksPerRow();
        for (int r = 0; r < ROWS_PER_PAGE; r++) {
            drawNotes(canvas, 20, 80 + r * 190, PAGE_WIDTH - 40, 170, first + (long) r * ticksPerRow(), ticksPerRow(), null);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(pagenum + " / " + getPageCount(), PAGE_WIDTH / 2 - 20, PAGE_HEIGHT - 20, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (song == null) {
            return;
        }
        // A quarter note is six staff units wide; the player's tick stays a quarter of the way in.
        float pxPerTick = staffUnit * 6f / MyiApplication.ticksPerQuarter;
        long shown = (long) (getWidth() / pxPerTick);
        long tick = player == null ? 0 : player.getCurrentTick();
        long from = Math.max(0, tick - shown / 4);
        drawNotes(canvas, 0, staffUnit, getWidth(), getHeight() - 2 * staffUnit, from, shown, player);
    }

    /** Draws the notes of ticks [from, from + span) into the box, marking the player's step. */
    private void drawNotes(Canvas canvas, float left, float top, float width, float height, long from, long span, MidiPlayer at) {
        float rowH = height / (highKey - lowKey + 1);
        float pxPerTick = width / span;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, top, left + width, top + height, paint);
        for (int k = lowKey; k <= highKey; k++) {
            if (k % 12 == 0) {
                canvas.drawLine(left, top + (highKey - k + 1) * rowH, left + width, top + (highKey - k + 1) * rowH, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        ArrayList<ScheduledNote> step = at == null ? null : at.currentStep();
        if (at != null) {
            float x = left + (at.getCurrentTick() - from) * pxPerTick;
            paint.setColor(settings.shade1Color);
            canvas.drawRect(x - staffUnit, top, x + staffUnit, top + height, paint);
        }
        for (ScheduledNote n : notes) {
            if (n.start + n.ticks <= from || n.start >= from + span) {
                continue;
            }
            if (n.played) {
                paint.setColor(Color.GRAY);
            } else if (step != null && step.contains(n)) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(leftHand.contains(n) ? settings.shade2Color : Color.BLACK);
            }
            float x0 = left + Math.max(0, n.start - from) * pxPerTick;
            float x1 = left + Math.min(span, n.start + n.ticks - from) * pxPerTick;
            float y = top + (highKey - n.note) * rowH;
            canvas.drawRect(x0 + 1, y + 1, Math.max(x0 + 3, x1 - 1), y + rowH - 1, paint);
        }
    }
}
