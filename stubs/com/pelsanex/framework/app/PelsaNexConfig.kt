// Stand-in for the maker's framework (served by no registry): the app's links. These are
// placeholder addresses of the stand-in's own; the framework supplies the real ones.
package com.pelsanex.framework.app

object PelsaNexConfig {
    var privacyPolicyLink = "https://example.com/privacy-policy"
    var termsOfUseLink = "https://example.com/terms-of-use"
}
