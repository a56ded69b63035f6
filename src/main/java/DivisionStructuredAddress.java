/**
 * Holds the nine values taken from a five-level division-structure service result: the province,
 * city, district, township and its code, the community, the standardized address, whether the
 * address is agricultural and whether it was verified.
 */
public class DivisionStructuredAddress {
    /**
     * AddressServiceStub.split sets every level to an empty string, never null, when the address
     * lacks it; its risk check concatenates province, city and district and tests for empty, and a
     * null there would turn into the text "null" and never count as empty.
     */
    private String province;
    private String city;
    private String district;
    private String township;
    /**
     * AddressServiceStub.split always sets this to an empty string, because it derives every level
     * from the text alone.
     */
    private String townshipCode;
    private String community;
    /**
     * The stub joins all six matched parts, detail tail included, so this comes back equal to the
     * input, e.g. "北京市朝阳区建国路88号" unchanged.
     */
    private String formatAddress;
    /**
     * Holds "是" or "否" rather than a boolean; the stub gives "是" when the community ends in 村 or
     * the township ends in 乡 or 镇, e.g. 龙坞村.
     */
    private String isAgriculture;
    /**
     * Holds "是" only when province, city and district are all non-empty, so "北京市朝阳区…", which has
     * no city part, gets "否".
     */
    private String addrVerify;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getTownshipCode() {
        return townshipCode;
    }

    public void setTownshipCode(String townshipCode) {
        this.townshipCode = townshipCode;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getIsAgriculture() {
        return isAgriculture;
    }

    public void setIsAgriculture(String isAgriculture) {
        this.isAgriculture = isAgriculture;
    }

    public String getAddrVerify() {
        return addrVerify;
    }

    public void setAddrVerify(String addrVerify) {
        this.addrVerify = addrVerify;
    }
}
