package com.fenlevex.android.domain.model.config;

public class ServerConfigDO {

    public boolean showAdLast = true;
    public boolean showAds = true;

    /**
     * Default configuration, ads are shown always and after last question
     */
    public ServerConfigDO() {
    }

    /**
     * Fields the DTO leaves null or empty keep their defaults, so ads stay on and are shown after
     * the last question. A null DTO throws.
     */
    public ServerConfigDO(ServerConfigDTO serverConfigDTO, long uid) {
        convertDTOObject(serverConfigDTO, uid);
    }

    /**
     * Converts the transfer object to a more easier to use one. Namely, if there are more than one group of ad showing (last question vs always)
     * the group is assigned a number and group number is computed by uid modulo number of groups.
     *
     * @param serverConfigDTO
     * @param uid
     */
    private void convertDTOObject(ServerConfigDTO serverConfigDTO, final long uid) {
        if (serverConfigDTO.showAdLast != null && serverConfigDTO.showAdLast.length > 0) {
            // We have more than one group, let's find out in which group we belong
            long numberOfGroups = (long) serverConfigDTO.showAdLast.length;
            // A user always lands in the same group. For example, uid 7 with 3 groups picks index
            // 1.
            int groupNumberOfThisUser = (int) (uid % numberOfGroups);
            showAdLast = serverConfigDTO.showAdLast[groupNumberOfThisUser];
        }

        if (serverConfigDTO.showAds != null) {
            showAds = serverConfigDTO.showAds;
        }
    }
}
