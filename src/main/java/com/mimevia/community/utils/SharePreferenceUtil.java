/*
 * Keeps one user's profile, the chosen city, cell, region and house, and several app flags as
 * key/value pairs in one private preferences file, chosen by name at construction. The constructor
 * opens the file and one editor and keeps both in fields. Every setter and clear() use that shared
 * editor, and each setter puts one value and commits it at once. Each getter reads its key from
 * the file and returns a fixed default when the key is absent.
 */
package com.mimevia.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil
{

    /**
     * Read side of the named file, which every getter goes through.
     */
    private SharedPreferences sp;

    /**
     * One editor is shared by all writers. Each writer commits right after its put, so no change
     * is left pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * 
     * 构造器，获取sp和editor
     * 
     * @param context
     * @param name
     *            sp的名字
     */
    public SharePreferenceUtil(Context context, String name)
    {
        // MODE_PRIVATE limits the file to this app. Two instances built with the same name read
        // and write the same stored data.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 
     * 清除sp里所有数据
     */
    public void clear()
    {
        editor.clear();
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // checked here.
        editor.commit();
    }

    public void setIS_PUSH(boolean IS_PUSH)
    {
        editor.putBoolean("IS_PUSH", IS_PUSH);
        editor.commit();
    }

    public boolean getIS_PUSH()
    {
        // Reads as false until setIS_PUSH has stored a value, and again after clear().
        return sp.getBoolean("IS_PUSH", false);
    }

    public void setLoginState(boolean loginState)
    {
        editor.putBoolean("loginState", loginState);
        editor.commit();
    }

    public boolean getLoginState()
    {
        // Defaults to false, so a new or cleared file reads the same as one where false was
        // stored.
        return sp.getBoolean("loginState", false);
    }

    public void setIsFirst(boolean isFirst)
    {
        editor.putBoolean("isFirst", isFirst);
        // Writing false here is the only way shown to end the true default that getisFirst
        // returns.
        editor.commit();
    }

    public void setPushAilas(String ailas)
    {
        editor.putString("ailas", ailas);
        editor.commit();
    }

    public String getPushAilas()
    {
        // Returns "" when no alias was stored, so callers cannot tell an unset alias from one
        // stored as "".
        return sp.getString("ailas", "");
    }

    public Boolean getPushFlag()
    {
        // Kept under key "push" with a default of true, apart from the IS_PUSH key, so a write to
        // one never changes the other; the primitive result is boxed into Boolean.
        return sp.getBoolean("push", true);
    }

    public void setPushFlag(boolean pushFlag)
    {
        editor.putBoolean("push", pushFlag);
        editor.commit();
    }

    public boolean getisFirst()
    {
        // Defaults to true, so it stays true until setIsFirst(false) is committed and turns true
        // again after clear().
        return sp.getBoolean("isFirst", true);
    }

    public void setUserId(String userId)
    {
        editor.putString("userId", userId);
        editor.commit();
    }

    public String getUserId()
    {
        // Like most string getters here, this returns "" when absent, so an empty result means not
        // stored or stored empty.
        return sp.getString("userId", "");
    }

    public void setUserName(String userName)
    {
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUserName()
    {

        return sp.getString("userName", "");
    }

    public void setPsw(String psw)
    {
        editor.putString("psw", psw);
        editor.commit();
    }

    public String getPsw()
    {

        return sp.getString("psw", "");
    }

    public void setRealName(String realName)
    {
        editor.putString("realName", realName);
        editor.commit();
    }

    public String getRealName()
    {
        return sp.getString("realName", "");
    }

    public void setIdNum(String idNum)
    {
        editor.putString("idNum", idNum);
        editor.commit();
    }

    public String getIdNum()
    {
        return sp.getString("idNum", "");
    }

    public void setMobilePhone(String mobilePhone)
    {
        editor.putString("mobilePhone", mobilePhone);
        editor.commit();
    }

    public String getMobilePhone()
    {
        return sp.getString("mobilePhone", "");
    }

    public void setEmail(String email)
    {
        editor.putString("email", email);
        editor.commit();
    }

    public String getEmail()
    {
        return sp.getString("email", "");
    }

    public void setPetname(String petname)
    {
        editor.putString("petname", petname);
        editor.commit();
    }

    public String getPetname()
    {
        return sp.getString("petname", "");
    }

    public void setGender(String gender)
    {
        editor.putString("gender", gender);
        editor.commit();
    }

    public String getGender()
    {
        // Default is "1", unlike the empty default of the other string fields.
        return sp.getString("gender", "1");
    }

    public void setBirthday(String birthday)
    {
        editor.putString("birthday", birthday);
        editor.commit();
    }

    public String getBirthday()
    {
        return sp.getString("birthday", "");
    }

    public void setIdCard(String idCard)
    {
        editor.putString("idCard", idCard);
        editor.commit();
    }

    public String getIdCard()
    {
        return sp.getString("idCard", "");
    }

    public void setMasterAccount(int masterAccount)
    {
        editor.putInt("masterAccount", masterAccount);
        editor.commit();
    }

    public int getMasterAccount()
    {
        // getInt throws ClassCastException if this key holds another type, so the key should only
        // be written through setMasterAccount.
        return sp.getInt("masterAccount", 0);
    }

    public void setIntroduce(String introduce)
    {
        editor.putString("introduce", introduce);
        editor.commit();
    }

    public String getIntroduce()
    {
        return sp.getString("introduce", "");
    }

    public void setHeadUrl(String headUrl)
    {
        editor.putString("headUrl", headUrl);
        editor.commit();
    }

    public String getHeadUrl()
    {
        return sp.getString("headUrl", "");
    }

    public void setCertificationFlag(String certificationFlag)
    {
        editor.putString("certificationFlag", certificationFlag);
        editor.commit();
    }

    public String getCertificationFlag()
    {
        return sp.getString("certificationFlag", "");
    }

    public void setHourseNum(String hourseNum)
    {
        editor.putString("hourseNum", hourseNum);
        editor.commit();
    }

    public String getHourseNum()
    {
        return sp.getString("hourseNum", "");
    }

    public void setCarport(String carport)
    {
        editor.putString("carport", carport);
        editor.commit();
    }

    public String getCarport()
    {
        return sp.getString("carport", "");
    }

    public void setCityName(String cityName)
    {
        editor.putString("cityName", cityName);
        editor.commit();
    }

    public String getCityName()
    {
        return sp.getString("cityName", "");
    }

    public void setCityCode(int cityCode)
    {
        editor.putInt("cityCode", cityCode);
        editor.commit();
    }

    public int getCityCode()
    {
        // Returns 0 when nothing is stored, the same as a stored 0; the cell, region and house ids
        // below behave the same way.
        return sp.getInt("cityCode", 0);
    }

    public void setCellName(String cellName)
    {
        editor.putString("cellName", cellName);
        editor.commit();
    }

    public String getCellName()
    {
        return sp.getString("cellName", "");
    }

    public void setCellCode(int cellCode)
    {
        editor.putInt("cellCode", cellCode);
        editor.commit();
    }

    public int getCellCode()
    {
        return sp.getInt("cellCode", 0);
    }

    // 用户当前所在的region
    public void setRegionId(int regionId)
    {
        // Id and name are stored under separate keys by separate calls, so callers must set both
        // to keep them matched.
        editor.putInt("regionId", regionId);
        editor.commit();
    }

    public int getRegionId()
    {
        return sp.getInt("regionId", 0);
    }

    public void setRegionName(String regionName)
    {
        editor.putString("regionName", regionName);
        editor.commit();
    }

    public String getRegionName()
    {
        return sp.getString("regionName", "");
    }

    // 用户当前所在的house
    public void setHouseId(int houseId)
    {
        // As with region, houseId and houseName are written independently; one commit does not
        // update the other.
        editor.putInt("houseId", houseId);
        editor.commit();
    }

    public int getHouseId()
    {
        return sp.getInt("houseId", 0);
    }

    public String getHouseName()
    {
        return sp.getString("houseName", "");
    }

    public void setHouseName(String houseName)
    {
        editor.putString("houseName", houseName);
        editor.commit();
    }

    public Boolean getPopCertifi()
    {
        // Defaults to true. The only writer stores false, so once setPopCertifi runs this reads
        // false until clear() removes the key.
        return sp.getBoolean("popCertifi", true);
    }

    public void setPopCertifi()
    {
        // Takes no argument and always stores false.
        editor.putBoolean("popCertifi", false);
        editor.commit();
    }

    public void setVerificationCode(String code)
    {
        editor.putString("verificationCode", code);
        editor.commit();
    }

    public String getVerificationCode()
    {
        // The default is the four-letter text "null", not a null reference, so a null check does
        // not catch a missing value. getAddress uses the same default.
        return sp.getString("verificationCode", "null");
    }

    public void setAddress(String address)
    {
        editor.putString("address", address);
        editor.commit();
    }

    public String getAddress()
    {
        return sp.getString("address", "null");
    }

    public void setRemenberPwd(boolean check)
    {
        editor.putBoolean("remenberPwd", check);
        editor.commit();
    }

    public boolean getRemenberPwd()
    {
        // Defaults to true until setRemenberPwd stores a value.
        return sp.getBoolean("remenberPwd", true);
    }

}
