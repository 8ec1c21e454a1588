package com.valrador.camera3d.camera;

/**
 * "Take another": closes the dialog like CloseDialogClickListener; the camera stays ready for
 * the next shot.
 */
class RetakeClickListener extends CloseDialogClickListener {

    /**
     * Adds nothing; all behaviour comes from CloseDialogClickListener.
     */
    RetakeClickListener(PhotoFragment fragment) {
        super(fragment);
    }
}
