/*
 * Plain fields with no annotations, so Gson uses the field names as JSON keys. Both ids are UUIDs,
 * and the two counts are 0 until they are set.
 */
package Data.Log;

import java.util.UUID;

public class FieldVisitInformation {
    public UUID FVID;

    public UUID ClientID;

    public String Status;

    public String Customer;

    public String surveyName;

    public String timestamp;

    public int AnswerCount;

    public int PhotoCount;

    public String FriendlyName;

    public String storeNumber;

    public String projectID;
}
