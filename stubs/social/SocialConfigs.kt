// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login calls:
// the platforms' configurations (d4.h_2.c), looked up by the platform's other name.
package social

import com.github.windsekirun.rxsociallogin.intenal.model.SocialType
import com.github.windsekirun.rxsociallogin.intenal.model.b_2

object SocialConfigs {
    operator fun get(type: SocialType): Any? = d4.h_2.c(b_2.valueOf(type.name))
}
