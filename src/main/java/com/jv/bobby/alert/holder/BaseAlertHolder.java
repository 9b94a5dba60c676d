/*
 * Builds the parts shared by alert cards in a RecyclerView list: the date line, a header colour
 * and icon glyph chosen by the program type, and an error text. The constructor looks up four
 * views from the item layout once, and later bind calls reuse them. bindDate and showErrorMessage
 * skip their view when the layout lacks it. Subclasses call formatErrorMessage to turn an error
 * code into localized text and showErrorMessage to show it. errorView is protected so a subclass
 * can point it at a newly inflated view first.
 */
package com.jv.bobby.alert.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Program;
import com.jv.bobby.utils.AppUtils;

public class BaseAlertHolder extends RecyclerView.ViewHolder
{
    private TextView dateView;
    private TextView iconView;
    private View headerView;
    /**
     * Protected and not final because a subclass may swap in a view it inflates later;
     * showErrorMessage writes to whichever view this holds at call time.
     */
    protected TextView errorView;

    public BaseAlertHolder(View itemView)
    {
        super(itemView);
        dateView = (TextView)itemView.findViewById(R.id.TextViewDate);
        iconView = (TextView)itemView.findViewById(R.id.TextViewImage);
        headerView = itemView.findViewById(R.id.HeaderCard);
        errorView =  (TextView)itemView.findViewById(R.id.TextViewMessageError);
    }

    /**
     * Every view of the item shares the item's context. dateView is the one used, so this needs a
     * layout that provides TextViewDate.
     */
    protected Context getContext()
    {
        return dateView.getContext();
    }

    /**
     * Picks a format string by code and puts actionName into it; for example code -103 gives
     * TextErrorNoDataForThisMoment with the action's name inserted. Any code other than 404 and
     * -103 returns TextErrorBobby as is, and actionName is then not used.
     */
    protected String formatErrorMessage(Context context, String actionName, int error)
    {
        if (error == 404)
            return String.format(context.getResources().getString(R.string.TextErrorBobbyCommingSoon), actionName);
        else if (error == -103)
            return String.format(context.getResources().getString(R.string.TextErrorNoDataForThisMoment), actionName);
        return context.getResources().getString(R.string.TextErrorBobby);
    }

    protected void bindDate(Alert alert)
    {
        if (dateView != null)
        {
            // The date shows only when both the program and the date are set; otherwise the text
            // is cleared so a recycled card does not keep an earlier alert's date.
            if (alert.m_program != null && alert.m_date != null)
                dateView.setText(AppUtils.formatDate(alert.m_date, "dd/MM - HH'h'mm"));
            else
                dateView.setText("");
        }
    }

    /**
     * Visibility and text are set separately: a null error changes visibility only and keeps
     * whatever text the view already had.
     */
    public void showErrorMessage(boolean show, String error)
    {
        if (errorView != null)
        {
            if (show)
                errorView.setVisibility(View.VISIBLE);
            else
                errorView.setVisibility(View.GONE);

            if (error != null)
                errorView.setText(error);
        }
    }

    // BIND

    protected void bindTypeIcon(Alert alert)
    {
        // alert.m_program is read without a check, so callers must pass an alert that has a
        // program. A null action, or a type not listed below, leaves the header colour and icon as
        // they were.
        if (alert.m_program.m_action != null)
        {
            // Each branch pairs one colour resource with one icon-font character for the type.
            if (alert.m_program.m_type == Program.TYPE_BIKE)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorGreenVelo));
                iconView.setText("\ue912");
            }
            else if (alert.m_program.m_type == Program.TYPE_PARKING)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorBlueParking));
                iconView.setText("\ue916");
            }
            else if (alert.m_program.m_type == Program.TYPE_BUS)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorOrangeBus));
                iconView.setText("\ue908");
            }
            else if (alert.m_program.m_type == Program.TYPE_TRAMWAY)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorBlueTramway));
                iconView.setText("\ue910");
            }
            else if (alert.m_program.m_type == Program.TYPE_METRO)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorPurpleMetro));
                iconView.setText("\ue90e");
            }
            else if (alert.m_program.m_type == Program.TYPE_SMS)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorPinkSMS));
                iconView.setText("\ue921");
            }
            else if (alert.m_program.m_type == Program.TYPE_MAIL)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorPurpleEmail));
                iconView.setText("\ue920");
            }
            else if (alert.m_program.m_type == Program.TYPE_TRAFIC)
            {
                headerView.setBackgroundColor(headerView.getResources().getColor(R.color.BobbyColorGreyTrafic));
                iconView.setText("\ue914");
            }
        }
    }
}
