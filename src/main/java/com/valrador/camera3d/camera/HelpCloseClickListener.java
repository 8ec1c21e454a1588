package com.valrador.camera3d.camera;

/**
 * The close button of the help animation: it closes it, as a tap on the animation does.
 */
class HelpCloseClickListener extends HelpAnimClickListener {

    /**
     * Adds no behaviour of its own; clicks reach hideHelpAnim through the parent.
     */
    HelpCloseClickListener(PhotoBaseFragment fragment) {
        super(fragment);
    }
}
