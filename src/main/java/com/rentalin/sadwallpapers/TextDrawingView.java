/*
 * Lets the user place, edit, drag and delete outlined captions over a background bitmap. Text
 * items live in a set that onDraw paints in two passes each (outline, then fill) and that
 * findTextAt hit-tests using the width onDraw last measured. A first touch either opens an entry
 * dialog that adds a new item or, outside move mode, opens the edit dialog for the touched item;
 * in move mode the touched item is bound to the pointer id and follows ACTION_MOVE. Sizes are
 * stored in pixels but shown and edited in dp, converted with the display density. The edit dialog
 * writes some changes live and the rest on Okay.
 */
package com.rentalin.sadwallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.HashSet;

public class TextDrawingView extends View {

    /**
     * When true, touching an existing text selects it for dragging and move events reposition it;
     * when false, touching it opens the edit dialog and move events are ignored.
     */
    private boolean moveTextMode = false;

    private FontManager fontManager = PaintBrushApp.fontManager;

    /* The background image */
    private Bitmap image = null;

    /* Image bounds */
    private Rect bounds;

    /* Text maximum size */
    private final int maxTextSize = 200;

     /* Outline maximum size */
    private final int maxOutlineSize = 20;

    /* The paint style */
    private Paint paint;

    /**
     * Defaults for a newly entered text, in dp; dpToPx turns them into the pixel sizes stored on
     * the item. At densityDpi 320, 50 dp becomes 100 px and 4 dp becomes 8 px.
     */
    private final int defaultTextSize = 50;
    private final int defaultOutlineSize = 4;

    /** All of our text items */
    private HashSet<TextItem> texts = new HashSet<TextItem>();

    /** Mapping of current touch pointers to text items */
    private SparseArray<TextItem> pointerTexts = new SparseArray<TextItem>();

    final Handler handler = new Handler();

    private Context context;
    /**
     * Activity handed to ColorPickerDialog when a color swatch in the edit dialog is tapped; it is
     * null until setColorChooserActivity is called.
     */
    private AppCompatActivity colorChooserActivity;

    public TextDrawingView(Context ct) {
        super(ct);

        initPaint(ct);
        context = ct;
    }

    public TextDrawingView(Context ct, AttributeSet attrs) {
        super(ct, attrs);

        initPaint(ct);
        context = ct;
    }

    public TextDrawingView(Context ct, AttributeSet attrs, int defStyle) {
        super(ct, attrs, defStyle);

        initPaint(ct);
        context = ct;
    }

    /**
     * One Paint is shared by every draw; onDraw resets size, typeface, style, color and stroke
     * width for each item, so these starting values do not carry into any text drawn.
     */
    private void initPaint(Context ct) {
        /* Initialize the paint style */
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(40);
        paint.setStyle(Style.FILL);
    }


    /**
     * Sets the background image
     *
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * Draws the background image and all text items
     *
     */
    @Override
    public void onDraw(Canvas canv) {
        // Clears to transparent before painting, then stretches the whole bitmap (null source
        // rect) into bounds, which onMeasure sets to the view's measured size.
        canv.drawColor(0, Mode.CLEAR);
        canv.drawBitmap(image, null, bounds, null);

        // Iteration order of the HashSet is unspecified, so when texts overlap there is no
        // guaranteed stacking order.
        for (TextItem text : texts)
        {
            paint.setTextSize(text.textSize);
            String content = text.text;

            if(text.uppercase){
                content = content.toUpperCase();
            }

            paint.setTypeface(text.typeface);

            // Outline pass: FILL_AND_STROKE with stroke width outlineSize thickens each glyph by
            // half the stroke on every side in the outline color, and the fill pass drawn after at
            // the same spot covers the inside, leaving only the rim visible. With outlineSize 8
            // the rim reaches 4 px outside each glyph edge; swapping the passes would hide the
            // fill.
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setColor(text.outlineColor);

            paint.setStrokeWidth(text.outlineSize);
            canv.drawText(content, text.x, text.y, paint);

            paint.setStyle(Style.FILL);
            paint.setColor(text.fillColor);
            canv.drawText(content, text.x, text.y, paint);
            // The measured width is stored for findTextAt; until an item has been drawn once its
            // width stays 0, so its hit box is only a vertical line at x.
            text.width = (int)paint.measureText(content);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;

        // The action index only matters for ACTION_POINTER_UP; the move loop reuses this variable
        // as its own counter.
        int index = event.getActionIndex();
        switch (event.getActionMasked())
        {
            // A new gesture starts: stale pointer mappings are dropped and the first pointer is
            // bound to whatever touchText returns, which is null when the touch missed every text.
            // Secondary pointers are never bound, as there is no ACTION_POINTER_DOWN case, so only
            // the first finger can drag.
            case MotionEvent.ACTION_DOWN:
            {
                clearTextPointer();
                /* multitouch so we can track pointers independently */

                int x = (int)event.getX(0);
                int y = (int)event.getY(0);

                TextItem t = touchText(x, y);
                pointerTexts.put(event.getPointerId(0), t);

                invalidate();
                handled = true;
                break;
            }

            // One move event carries positions for all pointers, so each is checked; pointers
            // mapped to null or not mapped are skipped.
            case MotionEvent.ACTION_MOVE:
            {
                if(moveTextMode) {
                /* multitouch so there might be multiple move events */
                    int count = event.getPointerCount();

                    Log.w("TextsDrawingView", "Move");

                    for (index = 0; index < count; index++) {
                        int id = event.getPointerId(index);

                        int x = (int) event.getX(index);
                        int y = (int) event.getY(index);

                        TextItem text = pointerTexts.get(id);
                        // Keeps the finger's spot inside the text fixed: with offsets (50, 50), a
                        // finger at (250, 400) puts the left edge at 200 and, since dragOffsetY
                        // was baseline minus touch y, the baseline at 450.
                        if (text != null) {
                            /* move text position relative to drag offset */
                            text.x = x - text.dragOffsetX;
                            text.y = y + text.dragOffsetY;
                        }
                    }
                    invalidate();
                    handled = true;
                }
                break;
            }

            // End of gesture drops every mapping so a later move cannot drag a text from an
            // earlier touch.
            case MotionEvent.ACTION_UP:
            {
                clearTextPointer();
                invalidate();
                handled = true;
                break;
            }

            // Cancel is reported as handled but leaves pointerTexts as is; the next ACTION_DOWN
            // clears it.
            case MotionEvent.ACTION_CANCEL:
            {
                handled = true;
                break;
            }

            // Only the lifted pointer loses its text; other fingers keep whatever they were bound
            // to.
            case MotionEvent.ACTION_POINTER_UP:
            {
                /* not general pointer up, just a specific pointer up */

                int pointerId = event.getPointerId(index);

                pointerTexts.remove(pointerId);

                invalidate();
                handled = true;
                break;
            }

        }

        // The base View handling runs first and the result is true if either it or this switch
        // consumed the event.
        return super.onTouchEvent(event) || handled;
    }


    /**
     * Drops all pointer-to-text bindings; called at the start and end of every gesture.
     */
    private void clearTextPointer()
    {
        Log.w("TextsDrawingView", "clearTextPointer");
        pointerTexts.clear();
    }


    /**
     * Returns the text under (x, y), or null after starting the new-text dialog when there is
     * none. The dialog is asynchronous: the method returns before the user types, and the prepared
     * item joins texts only from a dialog callback. Touching an empty spot opens this dialog even
     * in move mode; touching a text opens the editor only outside move mode.
     */
    private TextItem touchText(int x, int y) {
        TextItem t = findTextAt(x, y);
        // Built on every call but kept only when no text was hit; it starts at the touch point, so
        // the baseline sits where the finger was, with empty content.
        final TextItem touchedText = new TextItem(x, y, "");

        if (t == null) {
            new MaterialDialog.Builder(context)
                .title("ENTER YOUR TEXT")

                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Your text here", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Sizes are converted from dp to pixels here, replacing the TextItem
                        // defaults; the item joins the set only from this callback or the Font
                        // button.
                        if (input != null) {
                            touchedText.text = input.toString();
                            touchedText.textSize = (int) dpToPx(defaultTextSize);
                            touchedText.outlineSize = (int) dpToPx(defaultOutlineSize);
                            texts.add(touchedText);
                            invalidate();
                        }
                    }

                })
                .positiveText("Okay")
                .negativeText("Cancel")
                .neutralText("Font")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    /**
                     * User change font in first popup
                     */
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        touchedText.text = dialog.getInputEditText().getText().toString();
                        touchedText.textSize = (int) dpToPx(defaultTextSize);
                        touchedText.outlineSize = (int) dpToPx(defaultOutlineSize);
                        texts.add(touchedText);
                        showEditDialog(touchedText);
                        invalidate();
                    }
                })
                .theme(Theme.LIGHT)
                .show();

            // Redraw requested at once; the new item only appears after a callback adds it and
            // invalidates again.
            invalidate();
        }
        else {
            if(!moveTextMode) {
                showEditDialog(t);
            }
        }

        return t;
    }

    /**
     * Hit test against each text's box: x from the left edge to left plus last drawn width, y from
     * baseline minus textSize down to the baseline. Example: a text at (100, 300) with width 200
     * and textSize 150 covers x 100..300 and y 150..300; a touch at (150, 250) hits it and stores
     * drag offsets 50 and 50. The first hit in set order wins, and the offsets are written onto
     * the found item as a side effect.
     */
    private TextItem findTextAt(int x, int y) {
        for (TextItem text : texts)
        {
            int left = text.x;
            int right = text.x + text.width;
            int bottom = text.y;
            int top = text.y - text.textSize;

            if(x >= left && x <= right)
            {
                if(y >= top && y <= bottom)
                {
                    /* offset between thumb and finger touch */
                    text.dragOffsetX = x - left;
                    text.dragOffsetY = bottom - y;
                    return text;
                }
            }
        }

        return null;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by
     * {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     * <p>
     * <strong>CONTRACT:</strong> When overriding this method, you
     * <em>must</em> call {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.
     * </p><p>
     * The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.
     * </p>
     * <p>
     * If this method is overridden, it is the subclass's responsibility to make
     * sure the measured height and width are at least the view's minimum height
     * and width ({@link #getSuggestedMinimumHeight()} and
     * {@link #getSuggestedMinimumWidth()}).
     * </p>
     *
     * @param widthMeasureSpec horizontal space requirements as imposed by the
     *            parent. The requirements are encoded with
     *            {@link View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the
     *            parent. The requirements are encoded with
     *            {@link View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's offered size in both directions. The super call that follows replaces
        // the measured size with View's default, so bounds is built from whatever that call
        // stored.
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(maxW, maxH);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        /* record the image bounds */
        bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * In move mode a touch on an existing text selects it for dragging instead of opening the
     * editor; touches on empty space still open the new-text dialog.
     */
    public void setMoveTextMode(boolean state) {
        moveTextMode = state;
    }

    /**
     * Opens the editor for one text. Views are looked up after show() because the custom layout
     * exists only then. Seek bars, font tiles and the uppercase tile write to the item as soon as
     * they are used, so Cancel does not undo them; the entered string and the two colors are
     * copied only on Okay, and Delete asks for confirmation first.
     */
    private void showEditDialog(final TextItem text) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
            .customView(R.layout.edit_text_dialog, false)
            .positiveText("Okay")
            .negativeText("Cancel")
            .neutralText("Delete")
            .neutralColor(Color.RED)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    EditText editTextField = (EditText) dialog.getCustomView().findViewById(R.id.edit_text_field);
                    FrameLayout choosedTextColor = (FrameLayout) dialog.getCustomView().findViewById(R.id.choosed_text_color);
                    FrameLayout choosedOutlineColor = (FrameLayout) dialog.getCustomView().findViewById(R.id.choosed_outline_color);
                    SeekBar textSizeSeekbar = (SeekBar) dialog.getCustomView().findViewById(R.id.text_size_seekbar);
                    SeekBar outlineSizeSeekbar = (SeekBar) dialog.getCustomView().findViewById(R.id.outline_size_seekbar);

                    // An empty field keeps the old string, so Okay cannot blank a text.
                    if (editTextField != null && !editTextField.getText().toString().equals("")) {
                        text.text = editTextField.getText().toString();
                    }
                    // Colors are read from the swatches' backgrounds, which must be
                    // ColorDrawables; setBackgroundColor below makes them so. Whatever color a
                    // swatch shows at Okay is what the item gets.
                    text.fillColor = ((ColorDrawable) choosedTextColor.getBackground()).getColor();
                    text.outlineColor = ((ColorDrawable) choosedOutlineColor.getBackground()).getColor();
                    // Sizes go back through dpToPx from the seek bars, which hold truncated dp: at
                    // densityDpi 480 a 151 px size shows as 50 dp and is saved as 150 px.
                    text.textSize = (int) dpToPx(textSizeSeekbar.getProgress());
                    text.outlineSize = (int) dpToPx(outlineSizeSeekbar.getProgress());

                    invalidate();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                }

                @Override
                public void onNeutral(MaterialDialog dialog) {
                    confirmDelete(text);
                }
            })
            .theme(Theme.LIGHT)
            .show();

        final TextView textSizeValue = (TextView) dialog.getCustomView().findViewById(R.id.text_size_value);
        final TextView outlineSizeValue = (TextView) dialog.getCustomView().findViewById(R.id.outline_size_value);
        final SeekBar textSizeSeekbar = (SeekBar) dialog.getCustomView().findViewById(R.id.text_size_seekbar);
        final SeekBar outlineSizeSeekbar = (SeekBar) dialog.getCustomView().findViewById(R.id.outline_size_seekbar);
        final FrameLayout choosedTextColorView = (FrameLayout) dialog.getCustomView().findViewById(R.id.choosed_text_color);
        final FrameLayout choosedOutlineColorView = (FrameLayout) dialog.getCustomView().findViewById(R.id.choosed_outline_color);
        final TextView editTextField = (EditText) dialog.getCustomView().findViewById(R.id.edit_text_field);
        final TextView uppercase = (TextView) dialog.getCustomView().findViewById(R.id.uppercase_in_dialog);

        final TextView font_native = (TextView) dialog.getCustomView().findViewById(R.id.font_native);
        final TextView font_impact = (TextView) dialog.getCustomView().findViewById(R.id.font_impact);
        final TextView font_code = (TextView) dialog.getCustomView().findViewById(R.id.font_code);
        final TextView font_comicsans = (TextView) dialog.getCustomView().findViewById(R.id.font_comicsans);
        final TextView font_gta = (TextView) dialog.getCustomView().findViewById(R.id.font_gta);
        final TextView font_pacifica = (TextView) dialog.getCustomView().findViewById(R.id.font_pacifico);
        final TextView font_lobster = (TextView) dialog.getCustomView().findViewById(R.id.font_lobster);
        final TextView font_capture = (TextView) dialog.getCustomView().findViewById(R.id.font_capture);

        editTextField.setText(text.text);

        // Ranges are 0 to 200 dp for text and 0 to 20 dp for outline. Progress is set before the
        // listeners below are attached, so opening the dialog does not write a rounded size back
        // into the item.
        textSizeSeekbar.setMax(maxTextSize);
        textSizeSeekbar.setProgress((int) pxToDp(text.textSize));

        outlineSizeSeekbar.setMax(maxOutlineSize);
        outlineSizeSeekbar.setProgress((int) pxToDp(text.outlineSize));

        textSizeValue.setText("Text Size: " + (int) pxToDp(text.textSize) + " dp");
        outlineSizeValue.setText("Text Outline Size: " + (int) pxToDp(text.outlineSize) + " dp");

        choosedTextColorView.setBackgroundColor(text.fillColor);
        choosedOutlineColorView.setBackgroundColor(text.outlineColor);

        // The uppercase tile shows the card color while the flag is on.
        if(text.uppercase){
            uppercase.setBackgroundColor(context.getResources().getColor(R.color.cardview));
        }else{
            uppercase.setBackgroundColor(Color.TRANSPARENT);
        }
        // Only the tile matching the stored font name is highlighted; a name not listed leaves all
        // tiles plain.
        switch (text.fontName){
            case "native":
                font_native.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "impact":
                font_impact.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "code":
                font_code.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "comicsans":
                font_comicsans.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "pacifica":
                font_pacifica.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "lobster":
                font_lobster.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "gta":
                font_gta.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;
            case "capture":
                font_capture.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                break;

        }

        // Each tile previews its own typeface, looked up by the same name its click handler stores
        // in fontName.
        font_code.setTypeface(PaintBrushApp.fontManager.getTypeface("code"));
        font_impact.setTypeface(PaintBrushApp.fontManager.getTypeface("impact"));
        font_comicsans.setTypeface(PaintBrushApp.fontManager.getTypeface("comicsans"));
        font_native.setTypeface(PaintBrushApp.fontManager.getTypeface("native"));
        font_capture.setTypeface(PaintBrushApp.fontManager.getTypeface("capture"));
        font_gta.setTypeface(PaintBrushApp.fontManager.getTypeface("gta"));
        font_lobster.setTypeface(PaintBrushApp.fontManager.getTypeface("lobster"));
        font_pacifica.setTypeface(PaintBrushApp.fontManager.getTypeface("pacifica"));

        // The swatch view is passed along with the current color; the item itself only changes in
        // onPositive, which reads the swatch background.
        choosedTextColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog().show(colorChooserActivity, text.fillColor, choosedTextColorView);
            }
        });

        choosedOutlineColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog().show(colorChooserActivity, text.outlineColor, choosedOutlineColorView);
            }
        });

        // Live preview: every progress change, including drags, rewrites the pixel size and
        // redraws the canvas.
        textSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.textSize = (int) dpToPx(progress);
                textSizeValue.setText("Text Size: " + progress + " dp");
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        outlineSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.outlineSize = (int) dpToPx(progress);
                outlineSizeValue.setText("Text Outline Size: " + progress + " dp");
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles the flag and the tile highlight together; the canvas is not invalidated here, so
        // the change shows on the next redraw.
        uppercase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(text.uppercase) {
                    text.uppercase = false;
                    v.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    text.uppercase = true;
                    v.setBackgroundColor(context.getResources().getColor(R.color.cardview));
                }
            }
        });

        // Each font tile clears the other tiles' highlight, highlights itself, and stores both the
        // name and its typeface on the item; as with uppercase, the canvas picks this up on the
        // next redraw.
        font_native.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_native.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "native";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
                }
            });

        font_impact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_impact.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "impact";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });

        font_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_code.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "code";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });
        font_comicsans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_comicsans.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "comicsans";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });font_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);

                font_capture.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "capture";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });


        font_gta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_gta.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "gta";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });
        font_pacifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_lobster.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_pacifica.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "pacifica";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });
        font_lobster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_code.setBackgroundColor(Color.TRANSPARENT);
                font_native.setBackgroundColor(Color.TRANSPARENT);
                font_comicsans.setBackgroundColor(Color.TRANSPARENT);
                font_impact.setBackgroundColor(Color.TRANSPARENT);
                font_gta.setBackgroundColor(Color.TRANSPARENT);
                font_pacifica.setBackgroundColor(Color.TRANSPARENT);
                font_capture.setBackgroundColor(Color.TRANSPARENT);

                font_lobster.setBackgroundColor(context.getResources().getColor(R.color.cardview));

                text.fontName = "lobster";
                text.typeface =  PaintBrushApp.fontManager.getTypeface(text.fontName);
            }
        });
    }

    /**
     * Supplies the activity the color picker dialogs are opened with.
     */
    public void setColorChooserActivity(AppCompatActivity activityForColorChooser) {
        colorChooserActivity = activityForColorChooser;
    }

    /**
     * Asks before removing; only Yes removes the item from texts and redraws. A pointer mapping
     * that still refers to it is not cleared here.
     */
    private void confirmDelete(final TextItem text){
        new MaterialDialog.Builder(context)
            .content("Are you sure want to delete this text?")
            .positiveText("Yes")
            .negativeText("No")
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    texts.remove(text);
                    invalidate();
                }
            })
            .theme(Theme.LIGHT)
            .show();
    }



    /** A single text item */
    public static class TextItem {

        /** position to draw */
        int x;
        /**
         * x is the left edge and y the text baseline in view pixels, as passed to drawText; width
         * is filled in by onDraw.
         */
        int y;
        int width;

        /** text to draw */
        String text;

        /** Drag offset from finger */
        int dragOffsetX = 0;
        /**
         * Finger offset right of the left edge and above the baseline, set by findTextAt and used
         * by ACTION_MOVE.
         */
        int dragOffsetY = 0;

        /**
         * Styling defaults; sizes are pixels, not dp. Texts from touchText get their sizes
         * replaced by the dp defaults, and uppercase starts on, so content is drawn in capitals
         * until toggled off.
         */
        int fillColor = Color.WHITE;
        int outlineColor = Color.BLACK;
        int outlineSize = 3;
        int textSize = 100;
        boolean uppercase = true;
        String fontName = "impact";
        /**
         * Resolved when the item is built, so PaintBrushApp.fontManager must already be set; the
         * font tiles update fontName and typeface together.
         */
        Typeface typeface = PaintBrushApp.fontManager.getTypeface(fontName);


        /**
         * TextItem does not override equals or hashCode, so the texts set compares items by
         * identity and two items with equal content both stay.
         */
        TextItem(int x, int y, String text) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Text" + "[" + x + ", " + y + ", " + text + "]";
        }
    }

    /**
     * Scales by densityDpi over 160: at 480 dpi the factor is 3, so 50 dp gives 150 px.
     */
    private float dpToPx(float dp){
        Resources r = context.getResources();
        float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of dpToPx; callers cast to int, which truncates, so 151 px at 480 dpi gives 50.
     */
    private float pxToDp(float px){
        Resources r = context.getResources();
        float dp = px / (r.getDisplayMetrics().densityDpi / 160f);

        return dp;
    }


}
