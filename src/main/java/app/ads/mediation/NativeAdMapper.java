/*
 * Deprecated mapper contract, extending AdMapperBase, that exposes a native ad's media content,
 * AdChoices info and custom template flags, plus two flags that say whether impression recording
 * and click handling are overridden.
 */
package app.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import java.util.Map;

import adformats.AdChoicesInfo;
import admedia.MediaContent;

@Deprecated
public interface NativeAdMapper extends AdMapperBase
{
    MediaContent getMediaContent();

    boolean isOverrideImpressionRecording();

    boolean isOverrideClickHandling();

    @Deprecated
    @RecentlyNonNull
    AdChoicesInfo getAdChoicesInfo();

    @RecentlyNonNull
    Map<String, Boolean> getCustomTemplateFlags();
}
