// Stand-in for the IDE's URL parsing and comparison.
package com.intellij.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public final class Urls {
  @Nullable
  public static Url parseEncoded(String url) {
    try {
      URI uri = new URI(url);
      String base = uri.getScheme() + "://" + (uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath();
      String parameters = (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
      return uri.getScheme() == null || uri.isOpaque() ? null : new UrlImpl(base, parameters);
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  public static boolean equalsIgnoreParameters(Url url, Collection<Url> urls) {
    for (Url other : urls) {
      if (url.trimParameters().equals(other.trimParameters())) {
        return true;
      }
    }
    return false;
  }

  // base: scheme, authority and path, decoded; parameters: query and fragment as given
  private static final class UrlImpl implements Url {
    private final String base;
    private final String parameters;

    UrlImpl(String base, String parameters) {
      this.base = base;
      this.parameters = parameters;
    }

    @Override
    public Url trimParameters() {
      return new UrlImpl(base, "");
    }

    @Override
    public String toDecodedForm() {
      return base + parameters;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Url && toDecodedForm().equals(((Url)o).toDecodedForm());
    }

    @Override
    public int hashCode() {
      return toDecodedForm().hashCode();
    }
  }
}
