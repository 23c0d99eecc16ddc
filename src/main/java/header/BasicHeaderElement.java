/*
 * Holds one parsed HTTP header element: a required name, an optional value and an ordered array of
 * name-value parameters. The constructor replaces a null parameter array with an empty one, so the
 * lookups, hashing and formatting below iterate without null checks. getParameters hands out a
 * copy of the array, while the index and name lookups return the stored pair objects. equals and
 * hashCode both walk the name, the value and the parameters in order.
 */
package header;

import org.apache.http.NameValuePair;
import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public final class BasicHeaderElement implements org.apache.http.HeaderElement, Cloneable {
    public final String name;
    public final NameValuePair[] parameters;
    public final String value;

    public BasicHeaderElement(String name, String value, NameValuePair[] parameters) {
        // Args.notNull throws IllegalArgumentException for a null name, so name is never null;
        // value may be null.
        Args.notNull(name, "Name");
        this.name = name;
        this.value = value;
        // A non-null array is stored as given, not copied; a null one becomes empty, giving
        // getParameterCount 0.
        if (parameters != null) {
            this.parameters = parameters;
        } else {
            this.parameters = new NameValuePair[0];
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final NameValuePair[] getParameters() {
        // A shallow copy: callers may reorder the returned array without affecting this element,
        // but the pairs are shared.
        return parameters.clone();
    }

    @Override
    public final int getParameterCount() {
        return parameters.length;
    }

    @Override
    public final NameValuePair getParameter(int index) {
        // An index outside 0 to getParameterCount()-1 throws ArrayIndexOutOfBoundsException.
        return parameters[index];
    }

    @Override
    public final NameValuePair getParameterByName(String name) {
        Args.notNull(name, "Name");
        // Names match ignoring case and the first hit wins, so with "q" and "Q" present the
        // earlier is returned; no match gives null.
        for (NameValuePair parameter : parameters) {
            if (parameter.getName().equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BasicHeaderElement)) {
            return false;
        }
        BasicHeaderElement other = (BasicHeaderElement) obj;
        // Unlike getParameterByName, the name compares case-sensitively, and a null value equals
        // only a null value.
        if (this.name.equals(other.name) && (this.value != null ? this.value.equals(other.value) : other.value == null)) {
            NameValuePair[] params = this.parameters;
            NameValuePair[] otherParams = other.parameters;
            if (params == null) {
                return otherParams == null;
            } else {
                if (!(otherParams == null || params.length != otherParams.length)) {
                    // Parameters must match pairwise at the same positions, so identical pairs in
                    // another order make the elements unequal.
                    for (int i = 0; i < params.length; i++) {
                        NameValuePair param = params[i];
                        NameValuePair otherParam = otherParams[i];
                        if (param == null ? otherParam != null : !param.equals(otherParam)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with 17, folds in name then value, then each parameter in order, mirroring what
        // equals compares.
        int hash = LangUtils.hashCode(LangUtils.hashCode(17, this.name), this.value);
        for (NameValuePair parameter : this.parameters) {
            hash = LangUtils.hashCode(hash, parameter);
        }
        return hash;
    }

    @Override
    public final String toString() {
        // For a BasicHeaderElement named "a" with value "1" and a BasicNameValuePair q=2, this
        // yields "a=1; q=2".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.name);
        if (this.value != null) {
            stringBuilder.append("=");
            stringBuilder.append(this.value);
        }
        for (NameValuePair parameter : this.parameters) {
            stringBuilder.append("; ");
            stringBuilder.append(parameter);
        }
        return stringBuilder.toString();
    }
}
