/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package it.evnovex.borghiandsagre;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "it.evnovex.borghiandsagre.permission.MAPS_RECEIVE";
    }
}
