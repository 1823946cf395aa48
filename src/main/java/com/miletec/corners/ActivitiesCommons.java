package com.miletec.corners;

/**
 * Activities commons utility class.
 **/
final class ActivitiesCommons {

    /**
     * Activities pass this code back as a result to signal a restart; any value works if sender
     * and receiver agree.
     */
    static final int RESULT_CODE_RESTART = 123;

}
