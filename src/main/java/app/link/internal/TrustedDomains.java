/*
 * Holds two fixed host names in a static set built once when the class is loaded.
 */
package app.link.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Set of trusted domain names.
 */
public abstract class TrustedDomains {
   @NotNull
   public static final Set TRUSTED_DOMAINS;

   static {
      TRUSTED_DOMAINS = SetsKt.setOf(new String[]{"offerwall.example", "offerhub.example"});
   }

}
