/*
 * A flash action of type 3 whose tone is the extension; a null extension throws when the Integer
 * is unboxed.
 */
package com.selrodor.live.viewmodel.flashcommand;

/**
 * Starts the service whose id the flash's extension gives.
 */
public class ExtensionCommand extends FlashAction {
    public final int tone;

    ExtensionCommand(Integer extension) {
        super(3);
        this.tone = extension;
    }
}
