/*
 * Checks URI syntax only. Relative references such as "docs/a" pass, while text containing a space
 * fails with a ParameterException.
 */
package converter.types;

import com.beust.jcommander.ParameterException;

import java.net.URI;
import java.net.URISyntaxException;

public class UriConverter extends AbstractConverter<URI> {

    @Override
    public URI convert(String value) {
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            throw new ParameterException(describeFailure(value, "a RFC 2396 and RFC 2732 compliant URI"));
        }
    }
}
