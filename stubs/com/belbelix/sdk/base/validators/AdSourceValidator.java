// Stand-in for Belbelix's AdSourceValidator: says whether a pooled ad may be handed out again.
package com.belbelix.sdk.base.validators;

import com.belbelix.sdk.base.Ad;

public interface AdSourceValidator<T extends Ad> {

    boolean isValid(Ad ad);
}
