package device;

import android.os.Build;

public class DeviceSupport {
    // The face engine is built for ARM ABIs only.
    public static boolean isSupported() {
        for (String abi : Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI}) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
