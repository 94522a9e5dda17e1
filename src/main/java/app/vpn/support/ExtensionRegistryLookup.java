package app.vpn.support;

/** Looks up the shaded protobuf ExtensionRegistry class if it is available. */
public final class ExtensionRegistryLookup {

  /**
   * This is null when the shaded ExtensionRegistry class is not on the classpath, so callers must
   * check for null.
   */
  public static final Class<?> extensionRegistryClass;

  static {
    Class<?> extensionRegistryClassLocal;
    // The lookup runs once, when this class is initialized; a missing class is not retried.
    try {
      extensionRegistryClassLocal =
          Class.forName("com.google.crypto.tink.shaded.protobuf.ExtensionRegistry");
    } catch (ClassNotFoundException e) {
      extensionRegistryClassLocal = null;
    }
    extensionRegistryClass = extensionRegistryClassLocal;
  }

}
