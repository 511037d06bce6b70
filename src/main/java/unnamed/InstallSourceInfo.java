package unnamed;

/**
 * Where an installed app came from.
 */
public interface InstallSourceInfo {

    void setMarketType(int marketType);

    void setInstallerPackage(String installerPackage);
}
