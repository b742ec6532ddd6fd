/*
 * Turns raw CEA-608 byte pairs into text on a renderer's last caption row. decode strips parity,
 * drops null padding, reacts to two control codes and appends printable bytes to a running row
 * buffer. The buffer and the renderer's default row are kept in step, so rollUp and clear must
 * empty both. toggle only flips the renderer's visibility and leaves the decoded text untouched.
 */
package com.jalvilix.androidsdk.player.captions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.jalvilix.androidsdk.player.JalvilixCC608UI;

/**
 * CEA-608 caption data (byte pairs, odd parity, channel 1) in roll-up style: printable
 * characters go to the last row, a carriage return rolls the rows up, erase-displayed-memory
 * clears them. Drawn by a CaptionRenderer into the 608 view.
 */
public class Cc608Decoder {
    private final CaptionRenderer renderer;
    private final StringBuilder row = new StringBuilder();
    /**
     * Starts true to match the renderer being made visible in the constructor.
     */
    private boolean visible = true;
    /**
     * The last control word seen, or -1; used to drop the repeat of a control pair.
     */
    private int lastControl = -1;

    public Cc608Decoder(JalvilixCC608UI view) {
        renderer = new CaptionRenderer(activityOf(view.getContext()), 1, view.getParentLayout(), view.getLayouts(), view.getRows());
        renderer.setVisible(true);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a context with no Activity
     * underneath fails the cast.
     */
    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    public void decode(byte[] data) {
        // Walks the data two bytes at a time; an odd trailing byte is ignored.
        for (int i = 0; i + 1 < data.length; i += 2) {
            // Masking with 0x7F drops the parity bit, so 0x94 and 0x14 read the same.
            int b1 = data[i] & 0x7F, b2 = data[i + 1] & 0x7F;
            if (b1 == 0 && b2 == 0) continue;
            if (b1 >= 0x10 && b1 <= 0x1F) {
                // For example, bytes 0x14 and 0x2D give control word 0x142D.
                int control = (b1 << 8) | b2;
                // Control codes are sent twice; the repeat is ignored.
                if (control == lastControl) { lastControl = -1; continue; }
                // Any other control pair is remembered for repeat detection but otherwise ignored.
                lastControl = control;
                // Second byte 0x2C clears all rows and 0x2D rolls up; either first byte, 0x14 or
                // 0x1C, is accepted.
                if ((b1 == 0x14 || b1 == 0x1C) && b2 == 0x2C) clear();
                else if ((b1 == 0x14 || b1 == 0x1C) && b2 == 0x2D) rollUp();
                continue;
            }
            // A character pair ends a control sequence, so a later control pair equal to the last
            // one is acted on again.
            lastControl = -1;
            // Bytes below 0x20 are skipped, so a pair may add zero, one or two characters; the
            // byte value is used as the char directly.
            if (b1 >= 0x20) row.append((char) b1);
            if (b2 >= 0x20) row.append((char) b2);
            CaptionRenderer.CaptionLines lines = renderer.primaryLines;
            // The whole row buffer is rewritten into the default row after every character pair,
            // rather than appended to it.
            lines.clearRow(renderer.defaultRow);
            lines.setRowText(renderer.defaultRow, row.toString());
        }
    }

    private void rollUp() {
        // Walks rows 1 to defaultRow in ascending order, then blanks defaultRow and empties the
        // buffer so the next characters start a fresh line.
        for (int r = 1; r <= renderer.defaultRow; r++) renderer.primaryLines.copyRowUp(r);
        renderer.primaryLines.clearRow(renderer.defaultRow);
        row.setLength(0);
    }

    public void clear() {
        renderer.primaryLines.clearRows();
        row.setLength(0);
    }

    public void toggle() {
        visible = !visible;
        renderer.setVisible(visible);
    }
}
