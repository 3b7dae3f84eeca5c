package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Locale;

/**
 * Immutable class representing a "split-up" date (year, month, etc individually accessible)
 */
public class Birthdate implements Parcelable, Comparable {

    private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    @Override
    public int compareTo(final Object o) {
        // An unset field (0) sorts before any set value in the same position, e.g. year 2010 month
        // 0 comes before year 2010 month 3.
        final Birthdate other = (Birthdate) o;
        // Year takes precedence, then month, then day of the month.
        if (this.mYear < other.mYear) {
            return -1;
        } else if (this.mYear > other.mYear) {
            return 1;
        } else if (this.mMonth < other.mMonth) {
            return -1;
        } else if (this.mMonth > other.mMonth) {
            return 1;
        } else if (this.mDayOfMonth < other.mDayOfMonth) {
            return -1;
        } else if (this.mDayOfMonth > other.mDayOfMonth) {
            return 1;
        }
        return 0;
    }

    public Birthdate(final int year, final int month, final int dayOfMonth) {
        this.setDate(year, month, dayOfMonth);
    }

    public Birthdate(@NonNull final Parcel in) {
        // Java evaluates arguments left to right, so this reads year, month, day in the order
        // writeToParcel writes them.
        this.setDate(in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Do not mutate the fields of this immutable class. All assignments to the fields of this
     * class should be done through this method.
     *
     * @param year       The year of the date. (0 = not set)
     * @param month      The month of the date. January = 1
     * @param dayOfMonth The day of the date. (0 = not set)
     */
    private void setDate(final int year, final int month, final int dayOfMonth) {
        // No range check: values are stored exactly as given.
        this.mYear = year;
        this.mMonth = month;
        this.mDayOfMonth = dayOfMonth;
    }

    /**
     * Get the separate year of the date.
     *
     * @return The year of the date.
     */
    public final int getYear() {
        return mYear;
    }

    /**
     * Get the separate month of the date.
     *
     * @return The month (offset by 1) of the date.
     */
    public final int getMonth() {
        return mMonth;
    }

    /**
     * Get the separate day of the month of the date.
     *
     * @return The day of the month of the date.
     */
    public final int getDayOfMonth() {
        return mDayOfMonth;
    }

    /**
     * Get the age of the date in years.  Defaults to 0 if the year is not set.
     *
     * @return The age in years.
     */
    public final int getAgeInYears() {
        // An unset year means the age is unknown and is reported as 0.
        if (mYear == 0) {
            return 0;
        }

        final Calendar today = Calendar.getInstance();

        // Calendar.MONTH counts from 0, hence the +1 when comparing with mMonth, which counts from
        // 1.
        final int currentMonth = today.get(Calendar.MONTH);
        final int currentDay = today.get(Calendar.DATE);

        // Example: a year difference of 14 in the birth month, with the current day 10 before
        // birth day 15, gives 13.
        int years = today.get(Calendar.YEAR) - mYear;
        // An unset month skips both adjustments, giving the plain year difference; with the month
        // set but day 0, the birthday counts as reached from the first of that month.
        if (mMonth != 0 && currentMonth + 1 < mMonth) {
            //we haven't had our birthday yet - subtract one year
            years--;
        } else if (mMonth != 0 && currentMonth + 1 == mMonth && currentDay < mDayOfMonth) {
            //we haven't had our birthday yet - subtract one year
            years--;
        }

        // Birthdates in the future give an age of 0
        if (years < 0) {
            years = 0;
        }
        return years;
    }

    /**
     * Get a new Calendar instance representing this birthdate, except for any fields that are
     * not set, which keep the current date's values.
     *
     * @return A Calendar with this Birthdate's fields set
     */
    public final Calendar getCalendar() {
        // Starts from the current moment, so unset fields and the time of day come from now.
        final Calendar calendar = Calendar.getInstance();
        if (mYear != 0) {
            calendar.set(Calendar.YEAR, mYear);
        }
        if (mMonth != 0) {
            // Calendar months index from 0 and not 1
            calendar.set(Calendar.MONTH, mMonth - 1);
        }
        if (mDayOfMonth != 0) {
            // Calendar is lenient by default, so an impossible combination rolls over, e.g. day 31
            // with month 2 lands in March.
            calendar.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
        }
        return calendar;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The order year, month, day must match the Parcel constructor.
        dest.writeInt(mYear);
        dest.writeInt(mMonth);
        dest.writeInt(mDayOfMonth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Parcelable.Creator<Birthdate> CREATOR
            = new Parcelable.Creator<Birthdate>() {
        @Override
        public final Birthdate createFromParcel(final Parcel parcel) {
            return new Birthdate(parcel);
        }

        @Override
        public final Birthdate[] newArray(final int size) {
            return new Birthdate[size];
        }
    };

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mDayOfMonth;
        result = prime * result + mMonth;
        result = prime * result + mYear;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // Birthdate.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Birthdate other = (Birthdate) obj;
        if (mDayOfMonth != other.mDayOfMonth) {
            return false;
        }
        if (mMonth != other.mMonth) {
            return false;
        }
        if (mYear != other.mYear) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Example: year 0, month 3, day 0 prints "0000-03-00"; the fixed US locale keeps the
        // digits ASCII.
        return String.format(Locale.US, "%04d", mYear)
                + "-"
                + String.format(Locale.US, "%02d", mMonth)
                + "-"
                + String.format(Locale.US, "%02d", mDayOfMonth);
    }
}
