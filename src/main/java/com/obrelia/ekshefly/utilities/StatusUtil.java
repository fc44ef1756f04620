/*
 * Turns server codes into localized labels from the given Resources. Reservation status and type
 * are matched against enum names, and a user's role is inferred from which profile object is
 * attached. Each method returns null for null input or when nothing matches, so text set from the
 * result shows nothing.
 */
package com.obrelia.ekshefly.utilities;

import android.content.res.Resources;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.RoleTypes;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.service.UserSessionService;

public class StatusUtil {

    public static String getStatus(Resources resources, String status) {
        String s = null;

        if (status != null) {
            // Compares with the enum constant's toString, which by default is its declared name,
            // so the match is exact and case-sensitive.
            if (status.equals(Reservation.status.accepted.toString())) {
                s = resources.getString(R.string.status_accepted);
            } else if (status.equals(Reservation.status.rejected.toString())) {
                s = resources.getString(R.string.status_rejected);
            } else if (status.equals(Reservation.status.requesting.toString())) {
                s = resources.getString(R.string.status_requesting);
            } else if (status.equals(Reservation.status.timeout.toString())) {
                s = resources.getString(R.string.status_timeout);

            }
        }
        return s;
    }

    public static String getReservationType(Resources resources, String type) {
        String s = null;
        if (type != null) {
            if (type.equals(Reservation.types.normal.toString())) {
                s = resources.getString(R.string.normal);
            } else if (type.equals(Reservation.types.follow.toString())) {
                s = resources.getString(R.string.follow);
            } else if (type.equals(Reservation.types.fast.toString())) {
                s = resources.getString(R.string.fast);

            }
        }
        return s;
    }

    public static String getRole(Resources resources, User user) {
        String s = null;

        if (user != null) {
            // Profiles are checked in a fixed order, so a user with both a doctor and a lab
            // profile is labelled doctor.
            if (user.getDoctor() != null) {

                s = resources.getString(R.string.doctor);
            } else if (user.getPharmacy() != null) {
                s = resources.getString(R.string.pharamcy);

            } else if (user.getNurse() != null) {
                s = resources.getString(R.string.nurse);
            } else if (user.getHospital() != null) {
                s = resources.getString(R.string.hospital);
            } else if (user.getLab() != null) {
                s = resources.getString(R.string.lab);

            } else {
                // Only users with no profile reach the role checks. Admin wins over end user, and
                // its label is a fixed English word rather than a resource.
                boolean admin = UserSessionService.hasRole(user, RoleTypes.ADMIN.getType());
                if (admin) {
                    s = "Admin";
                } else {
                    boolean enduser = UserSessionService.hasRole(user, RoleTypes.ENDUSER.getType());
                    if (enduser) {
                        s = resources.getString(R.string.user);
                    }
                }

            }
        }

        return s;
    }
}
