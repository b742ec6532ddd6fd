/*
 * FlashAction built with code 5 that carries no data.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class ResetCommand extends FlashAction {

    ResetCommand() {
        super(5);
    }

}
