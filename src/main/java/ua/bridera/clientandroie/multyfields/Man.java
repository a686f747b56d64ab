/*
 * Name and phone pair with value equality. Two instances are equal when both fields match, with
 * nulls counted as equal to each other. hashCode is built from the same two fields, so equal
 * instances hash alike and work as map or set keys.
 */
package ua.bridera.clientandroie.multyfields;

public class Man {

    public final String name;
    public final String phone;

    public Man(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    @Override public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Man) {
            Man other = (Man) o;
            return
                    equalsUtil(name, other.name) &&
                            equalsUtil(phone, other.phone);
        }
        return false;
    }

    @Override public int hashCode() {
        int hash = 0;
        // Example: name "a" (hash 97) with phone null gives 31*0+97 = 97, then 31*97+0 = 3007.
        hash = 31 * hash + hashCodeUtil(name);
        hash = 31 * hash + hashCodeUtil(phone);
        return hash;
    }

    //PRIVATE

    private boolean equalsUtil(Object a, Object b){
        return
                (a == b) ||
                        (a == null ? false : a.equals(b))
                ;
    }

    private int hashCodeUtil(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
