package app.ads.mediation;

import com.google.android.gms.internal.ads.dx;

public interface VideoControllerProvider
{
    /**
     * Unlike the listener parameters, this return value carries no non-null annotation.
     */
    dx getVideoController();
}
