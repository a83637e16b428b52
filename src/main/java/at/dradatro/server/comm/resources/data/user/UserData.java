/*
 * Holds a user's profile as boxed fields, so null stands for an unset value throughout. Every
 * field type is itself Serializable, so default Java serialization covers the whole object. Most
 * fields have a getter and a setter, but four do not. uidt, registered and avatarUrl can only be
 * read, and locale can only be written, so those values move in or out only through reflection or
 * serialization.
 */
package at.dradatro.server.comm.resources.data.user;

import java.io.Serializable;

/**
 * A user's profile data. Serializable, as part of the registration request.
 */
public class UserData implements Serializable {

    /**
     * A fixed version id keeps earlier serialized forms readable after compatible changes to the
     * class. Changing it makes those forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String uidt;
    private Boolean registered;
    /**
     * Stored as a boxed Long; this class fixes no unit or epoch for it.
     */
    private Long birthday;
    private String countryCode;
    private String locale;
    private String firstName;
    private String lastName;
    private String gender;
    private String membershipStatus;
    /**
     * The three unit fields are boxed Bytes. This class maps no values to meanings and checks no
     * range.
     */
    private Byte unit;
    private Byte temperatureUnit;
    private Byte weightUnit;
    private Float height;
    /**
     * Height, weight and activity level each pair with an isDefault flag. The setters are
     * independent, so nothing keeps a value and its flag in step.
     */
    private Boolean isDefaultHeight;
    private Float weight;
    private Boolean isDefaultWeight;
    private Integer activityLevel;
    private Boolean isDefaultActivityLevel;
    private Boolean agbAccepted;
    private String avatarUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUidt() {
        return uidt;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Locale has no getter, so once set it is read only through reflection or serialization.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMembershipStatus() {
        return membershipStatus;
    }

    public void setMembershipStatus(String membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public Byte getUnit() {
        return unit;
    }

    public void setUnit(Byte unit) {
        this.unit = unit;
    }

    public Byte getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(Byte temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public Byte getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(Byte weightUnit) {
        this.weightUnit = weightUnit;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Boolean getIsDefaultHeight() {
        return isDefaultHeight;
    }

    public void setIsDefaultHeight(Boolean isDefaultHeight) {
        this.isDefaultHeight = isDefaultHeight;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Boolean getIsDefaultWeight() {
        return isDefaultWeight;
    }

    public void setIsDefaultWeight(Boolean isDefaultWeight) {
        this.isDefaultWeight = isDefaultWeight;
    }

    public Integer getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(Integer activityLevel) {
        this.activityLevel = activityLevel;
    }

    public Boolean getIsDefaultActivityLevel() {
        return isDefaultActivityLevel;
    }

    public void setIsDefaultActivityLevel(Boolean isDefaultActivityLevel) {
        this.isDefaultActivityLevel = isDefaultActivityLevel;
    }

    public Boolean getAgbAccepted() {
        return agbAccepted;
    }

    public void setAgbAccepted(Boolean agbAccepted) {
        this.agbAccepted = agbAccepted;
    }

    /**
     * avatarUrl has no setter, so a new avatar address reaches this object only through reflection
     * or deserialization.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }
}
