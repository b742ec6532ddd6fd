/*
 * Has the same action type 3 and tone field as its parent, so only the class itself tells the two
 * codes apart.
 */
package com.selrodor.live.viewmodel.flashcommand;

/**
 * The second flash code (0x2D) that starts the service whose id the extension gives.
 */
public final class ExtensionAltCommand extends ExtensionCommand {
    ExtensionAltCommand(Integer extension) {
        super(extension);
    }
}
