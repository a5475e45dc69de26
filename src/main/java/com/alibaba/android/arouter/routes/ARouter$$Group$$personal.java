/*
 * Registers the "personal" group, which mixes route kinds: six activities, PersonalFragment as a
 * fragment route and PersonalProviderImpl as a provider. Every entry has no typed parameters,
 * priority -1 and extra Integer.MIN_VALUE, and stores its path lowercased beside the declared key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.personal.about.AboutH5Activity;
import com.lanmeto.personal.agreement.PrivacyPolicyActivity;
import com.lanmeto.personal.agreement.ServiceAgreementActivity;
import com.lanmeto.personal.global.arouter.PersonalProviderImpl;
import com.lanmeto.personal.message.ShareMessageActivity;
import com.lanmeto.personal.personal.PersonalFragment;
import com.lanmeto.personal.setting.LanguageSetActivity;
import com.lanmeto.personal.setting.gesturelock.GestureVerifyActivity;

import java.util.Map;

public class ARouter$$Group$$personal implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key ends in AboutH5 rather than the class name, so callers must use this exact path.
    atlas.put("/personal/AboutH5", RouteMeta.build(RouteType.ACTIVITY, AboutH5Activity.class, "/personal/abouth5", "personal", null, -1, -2147483648));
    atlas.put("/personal/LanguageSetActivity", RouteMeta.build(RouteType.ACTIVITY, LanguageSetActivity.class, "/personal/languagesetactivity", "personal", null, -1, -2147483648));
    // A FRAGMENT route is not started; ARouter's navigation creates the fragment instance and
    // returns it to the caller.
    atlas.put("/personal/PersonalFragment", RouteMeta.build(RouteType.FRAGMENT, PersonalFragment.class, "/personal/personalfragment", "personal", null, -1, -2147483648));
    atlas.put("/personal/PersonalProvider", RouteMeta.build(RouteType.PROVIDER, PersonalProviderImpl.class, "/personal/personalprovider", "personal", null, -1, -2147483648));
    atlas.put("/personal/PrivacyPolicyActivity", RouteMeta.build(RouteType.ACTIVITY, PrivacyPolicyActivity.class, "/personal/privacypolicyactivity", "personal", null, -1, -2147483648));
    atlas.put("/personal/ServiceAgreementActivity", RouteMeta.build(RouteType.ACTIVITY, ServiceAgreementActivity.class, "/personal/serviceagreementactivity", "personal", null, -1, -2147483648));
    atlas.put("/personal/ShareMessageActivity", RouteMeta.build(RouteType.ACTIVITY, ShareMessageActivity.class, "/personal/sharemessageactivity", "personal", null, -1, -2147483648));
    // Although the path has three levels, the group argument stays "personal", matching the first
    // segment.
    atlas.put("/personal/gesture/GestureVerifyActivity", RouteMeta.build(RouteType.ACTIVITY, GestureVerifyActivity.class, "/personal/gesture/gestureverifyactivity", "personal", null, -1, -2147483648));
  }
}
