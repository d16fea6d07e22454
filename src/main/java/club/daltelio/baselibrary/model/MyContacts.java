package club.daltelio.baselibrary.model;

/**
 * One phone contact: the display name and a phone number.
 */
public class MyContacts {

    private String name;

    private String phoneNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
