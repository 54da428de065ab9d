// Stand-in for the platform (kd.bos): licence checks; every group is refused.
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    public static LicenseResult checkPerformGroup(String group) {
        return new LicenseResult();
    }

    public static class LicenseResult {
        public boolean getHasLicense() {
            return false;
        }
    }
}
