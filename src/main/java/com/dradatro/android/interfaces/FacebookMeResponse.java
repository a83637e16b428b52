package com.dradatro.android.interfaces;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The Graph API's answer to /me: id, e-mail, names, gender ("male"/"female") and the birthday
 * (MM/dd/yyyy).
 */
public class FacebookMeResponse {

    private Long id;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String gender;
    private String birthday;

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    /** Null when Facebook gave none or only a part of it (e.g. no year). */
    public Calendar getBirthday() {
        if (birthday == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(birthday));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
