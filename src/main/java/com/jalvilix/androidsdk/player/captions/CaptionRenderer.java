/*
 * Keeps caption text for one channel as fifteen rows of fixed-width character buffers and mirrors
 * them onto caller-supplied row views inside a LinearLayout. Two CaptionLines sets share the same
 * views. Each set always edits its own buffers, but only the set marked primary pushes text to the
 * screen, and setVisible decides which set that is. Row strings are built on the calling thread,
 * while view text, visibility and weights are changed through Activity.runOnUiThread.
 */
package com.jalvilix.androidsdk.player.captions;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CaptionRenderer {
    private static final String TAG = "a";
    protected CaptionLines primaryLines;
    protected CaptionLines secondaryLines;
    protected int cursorCol;
    protected int rowCount;
    protected int mode;
    protected int defaultRow = 14;
    protected int style = 0;
    protected boolean visible;
    private int channel;
    /**
     * Scratch buffer that renderRow reuses in both line sets; only the finished string is handed
     * to the UI thread.
     */
    private StringBuilder textBuffer;

    public CaptionRenderer(Activity activity, int channel, LinearLayout container, RelativeLayout[] rowLayouts, TextView[] rowViews) {
        this.channel = channel;

        // Both sets get the same arrays, so each constructor hides all fifteen rows; the arrays
        // need at least fifteen entries.
        primaryLines = new CaptionLines(activity, container, rowLayouts, rowViews, true);
        secondaryLines = new CaptionLines(activity, container, rowLayouts, rowViews, false);
        textBuffer = new StringBuilder();
    }

    public int getChannel() {
        return channel;
    }

    public void setVisible(boolean visible) {
        // The non-primary set's UI clear is queued first so the primary set's re-render lands
        // after it; with false both sets end blank but keep their buffers.
        secondaryLines.setPrimary(false);
        primaryLines.setPrimary(visible);
    }

    protected class CaptionLines {
        private final String TAG_NAME = CaptionRenderer.CaptionLines.class.getSimpleName();
        /**
         * A hidden row has weight 2.0 and zero height, so it shares the leftover space; a shown
         * row has weight 0.0 and wraps its content.
         */
        private float rowWeights[] = new float[15];
        /**
         * Up to 129 characters per row; a '\0' cell is unused and renders as a space.
         */
        private char rowChars[][] = new char[15][129];
        private String rowTexts[] = new String[15];

        private RelativeLayout[] rowLayouts;
        private TextView[] rowViews;
        private LinearLayout container;
        private Activity activity;
        private boolean primary;

        protected CaptionLines(Activity activity, LinearLayout container, RelativeLayout[] rowLayouts, TextView[] rowViews, boolean primary) {
            this.activity = activity;
            this.container = container;
            this.rowViews = rowViews;
            this.rowLayouts = rowLayouts;
            this.primary = primary;

            for (int i = 0; i < 15; i++) {
                rowTexts[i] = "";
                rowLayouts[i].setVisibility(View.INVISIBLE);
                rowWeights[i] = 2.0f;
            }
            updateRowWeights();
        }

        /**
         * Resets only views and weights; rowChars survives, so a later setPrimary(true) redraws
         * the same captions.
         */
        private void clearAllRowsOnUi() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int iter = 0; iter < 15; iter++) {
                        rowViews[iter].setText("");
                        rowLayouts[iter].setVisibility(View.INVISIBLE);
                        rowWeights[iter] = 2.0f;
                    }
                    updateRowWeights();
                }
            });
        }

        protected void clearRows() {
            for (int iter = 0; iter < 15; iter++)
                clearRow(iter);
        }

        /**
         * Replaces row iter - 1 with the trimmed text of row iter and leaves row iter unchanged,
         * so iter must be 1 to 14; the clear makes setRowText write from column 0.
         */
        protected void copyRowUp(int iter) {
            clearRow(iter - 1);
            setRowText(iter - 1, rowTexts[iter]);
        }

        /**
         * The layout changes only on a transition: an empty row that is shown gets hidden, and a
         * non-empty row that is not visible gets shown; otherwise only the text is set.
         */
        private void renderRow(final int row) {
            if (textBuffer.length() > 0)
                textBuffer.delete(0, textBuffer.length());

            char[] chars = rowChars[row];
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '\0')
                    textBuffer.append(' ');
                else
                    textBuffer.append(chars[i]);
            }
            final String text = rowTexts[row] = textBuffer.toString().trim();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rowViews[row].setText(text);
                    if (text.length() == 0 && rowLayouts[row].getVisibility() != View.INVISIBLE) {
                        rowLayouts[row].setVisibility(View.INVISIBLE);
                        rowWeights[row] = 2.0f;
                    } else if (text.length() == 0 || rowLayouts[row].getVisibility() == View.VISIBLE)
                        return;
                    else {
                        rowLayouts[row].setVisibility(View.VISIBLE);
                        rowWeights[row] = 0.0f;
                    }
                    updateRowWeights();
                }
            });
        }

        protected void clearRow(int row) {
            char[] chars = rowChars[row];
            for (int i = 0; i < chars.length; i++)
                chars[i] = '\0';

            rowTexts[row] = "";
            if (primary)
                renderRow(row);
        }

        /**
         * The weight sum is twice the hidden count; with three rows shown it is 24, and the twelve
         * hidden rows split the free space.
         */
        private void updateRowWeights() {

            float weightSum = 0.0f;
            for (int i = 0; i < 15; i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowLayouts[i].getLayoutParams();
                params.height = 0;
                params.weight = rowWeights[i];
                if (rowWeights[i] == 0.0f) {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                weightSum += rowWeights[i];
                rowLayouts[i].setLayoutParams(params);
            }
            container.setWeightSum(weightSum);
            container.invalidate();
        }

        /**
         * Writes from the first '\0' cell, so text is appended: a row "AB" given "CD" becomes
         * "ABCD". Characters past column 128 are dropped, and a full row is left as it is.
         */
        protected void setRowText(int row, String text) {
            char[] chars = rowChars[row];

            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '\0') {
                    int chunk = 0;
                    for (; chunk < text.length(); chunk++) {
                        if ((i + chunk) >= chars.length)
                            break;
                        chars[i + chunk] = text.charAt(chunk);
                    }
                    break;
                }
            }
            if (primary)
                renderRow(row);
        }

        protected void setCharAt(int row, int col, char character) {
            rowChars[row][col] = character;
            if (primary)
                renderRow(row);
        }

        /**
         * Turning primary on redraws all fifteen rows from their buffers; turning it off only
         * blanks the views.
         */
        protected void setPrimary(boolean enable) {
            primary = enable;
            if (primary) {
                for (int i = 0; i < 15; i++)
                    renderRow(i);
            } else
                clearAllRowsOnUi();
        }
    }
}
