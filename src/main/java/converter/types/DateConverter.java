package converter.types;

import com.beust.jcommander.ParameterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter extends AbstractConverter<Date> {
    /**
     * Shared by every instance, and its pattern string also appears in the failure message.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public Date convert(String value) {
        try {
            // The result is midnight of that day in the JVM's default time zone.
            return dateFormat.parse(value);
        } catch (ParseException pe) {
            throw new ParameterException(describeFailure(value,
                    String.format("an ISO-8601 formatted date (%s)", dateFormat.toPattern())));
        }
    }
}
