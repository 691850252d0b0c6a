package converter.types;

import com.beust.jcommander.ParameterException;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter extends AbstractConverter<Date> {
    /**
     * Shared by every instance, and its pattern string also appears in the failure message.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static {
        // Month 13 or day 40 fail instead of rolling over.
        dateFormat.setLenient(false);
    }

    @Override
    public Date convert(String value) {
        try {
            // The result is midnight of that day in the JVM's default time zone.
            // Text after the date fails too.
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(value, position);
            if (date == null || position.getIndex() != value.length()) throw new ParseException(value, position.getIndex());
            return date;
        } catch (ParseException pe) {
            throw new ParameterException(describeFailure(value,
                    String.format("an ISO-8601 formatted date (%s)", dateFormat.toPattern())));
        }
    }
}
