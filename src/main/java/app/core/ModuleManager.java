/*
 * Singleton wrapper around Play Feature Delivery's SplitInstallManager. init must run first:
 * before it, listener registration is silently skipped and installModule throws on the null
 * manager. installModule requests a dynamic module by name unless it is already installed.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import com.dorvolio.king.MyApp;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import multiplayer.HomeFragment;

public class ModuleManager {

    private static ModuleManager instance;

    private SplitInstallManager moduleManager;

    public static ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    private ModuleManager() {
    }

    public void init(Context context) {
        // Calling init again replaces the manager, and listeners registered on the old manager
        // stay with it.
        moduleManager = SplitInstallManagerFactory.create(context);
    }

    public SplitInstallManager getModuleManager() {
        return moduleManager;
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        if (moduleManager != null) {
            moduleManager.registerListener(listener);
        }
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        if (moduleManager != null) {
            moduleManager.unregisterListener(listener);
        }
    }

    public void installModule(String moduleName) {
        // An installed module returns early; only users that HomeFragment.isAdminUser accepts see
        // a toast about it.
        if (moduleManager.getInstalledModules().contains(moduleName)) {
            if (HomeFragment.isAdminUser(ServerHelper.getInstance().getCurrentUid())) {
                Toast.makeText(MyApp.getAppContext(), "Already install module::" + moduleName, Toast.LENGTH_LONG).show();
            }
            return;
        }
        SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(moduleName).build();
        moduleManager.startInstall(request).addOnCompleteListener(null).addOnSuccessListener(null).addOnFailureListener(null);
    }
}
