/*
 * Lets any holder of an implementation obtain that implementation's VideoController.
 */
package app.ads.mediation;

import com.google.android.gms.ads.VideoController;

public interface VideoControllerProvider
{
    VideoController getVideoController();
}
