/*
 * Supplies a String by passing the Context from its provider to PackageNameResolver.resolve and
 * rejecting a null result, through both the instance get and the static providePackageName.
 */
package app.storage;

import android.content.Context;

import fb.Provider;
import l4.Factory;
import l4.Preconditions;

public final class PackageNameFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public PackageNameFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static PackageNameFactory create(Provider<Context> provider) {
        return new PackageNameFactory(provider);
    }

    public static String providePackageName(Context context) {
        // A null result from resolve fails inside Preconditions.checkNotNull with this message
        // instead of being returned.
        return Preconditions.checkNotNull(PackageNameResolver.resolve(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        // Each get asks the provider again and resolves anew; nothing is cached here.
        return providePackageName(this.contextProvider.get());
    }
}
