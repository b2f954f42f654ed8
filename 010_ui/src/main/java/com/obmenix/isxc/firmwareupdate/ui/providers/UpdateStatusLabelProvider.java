/*
 * Turns a row of the update status view into display text. An UpdateStatus row is mapped by its
 * status value. Messages that name a version use the device type with the application version, or
 * the AOS label with the AOS version when the application version is empty. A map entry row whose
 * value is a ServerBotJobEvent is mapped from the event's type code, percent complete and result
 * code. Unmatched elements, statuses and codes give an empty string.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.netbotz.xfer.events.ServerBotJobEvent;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class UpdateStatusLabelProvider extends ColumnLabelProvider
{
    /**
     * Type label shown in place of the device type when the status carries no application version.
     */
    public static final String AOS = "AOS";
    public static final String EMPTY_STRING = "";
    public static final String BOTZWARE = "Botzware";

    protected String format(String message, String fileType, String fileVers)
    {
        String typeDisplay = EMPTY_STRING;
        if (fileType != null)
        {
            if (BOTZWARE.equalsIgnoreCase(fileType))
                typeDisplay = BOTZWARE;
            else typeDisplay = fileType.toUpperCase();
        }
        return MessageFormat.format(message, typeDisplay, fileVers);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element)
    {
        // Stays empty for elements of other types, for statuses absent from the switch and for
        // unhandled event type codes.
        String text = EMPTY_STRING;
        if (element instanceof UpdateStatus)
        {
            UpdateStatus entry =  (UpdateStatus) element;
            switch (entry.getStatus())
            {

                case PENDING:
                    text = Messages.updatePending;
                    break;
                case CANCELLED:
                    text = Messages.updateCancelled;
                    break;
                case START_TRANSFER:
                    // An empty application version selects the AOS label and the AOS version; each
                    // version-bearing case below makes the same choice.
                    if(entry.getAppVersion().isEmpty())
                        text = format(Messages.attemptingTransfer,AOS,entry.getAosVersion());
                    else
                        text = format(Messages.attemptingTransfer,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case SUCCESS_TRANSFER:
                    if(entry.getAppVersion().isEmpty())
                        text = format(Messages.waitingToLoad,AOS,entry.getAosVersion());
                    else
                        text = format(Messages.waitingToLoad,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case START_VERIFY:
                    if(entry.getAppVersion().isEmpty())
                        text = format(Messages.attemptingToVerify,AOS,entry.getAosVersion());
                    else
                        text = format(Messages.attemptingToVerify,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case SUCCESS_VERIFY:
                    if(entry.getAppVersion().isEmpty())
                        text = format(Messages.successfullyVerified,AOS,entry.getAosVersion());
                    else
                        text = format(Messages.successfullyVerified,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case TRANSFER_FAILURE_CONNECT:
                    // Uses the retrying wording while retries remaining are above zero, and the
                    // final wording at zero or below.
                    text = entry.getRetriesRemaining() > 0 ? Messages.failedToConnectRetrying : Messages.failedToConnect;
                    break;
                case TRANSFER_FAILURE_LOGIN:
                    text = entry.getRetriesRemaining() > 0 ? Messages.failedToLoginRetrying : Messages.failedToLogin;
                    break;
                case TRANSFER_FAILURE_TIMEOUT:
                    // A timeout shares the connect messages, so it reads as a connection failure.
                    text = entry.getRetriesRemaining() > 0 ? Messages.failedToConnectRetrying : Messages.failedToConnect;
                    break;
                case TRANSFER_FAILURE_TRANSFER:
                    final String msg = entry.getRetriesRemaining() > 0 ? Messages.failedToTransferRetrying : Messages.failedToTransfer;
                    if(entry.getAppVersion().isEmpty())
                        text = format(msg,AOS,entry.getAosVersion());
                    else
                        text = format(msg,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case TRANSFER_FAILURE_UNKNOWN:
                    // Always uses the final wording here, whatever the retry count.
                    if(entry.getAppVersion().isEmpty())
                        text = format(Messages.failedToTransfer,AOS,entry.getAosVersion());
                    else
                        text = format(Messages.failedToTransfer,entry.getDeviceType(),entry.getAppVersion());
                    break;
                // All five verify failure kinds share one message and differ only in the retry
                // wording.
                case VERIFY_FAILURE_CONNECT:
                case VERIFY_FAILURE_LOGIN:
                case VERIFY_FAILURE_TIMEOUT:
                case VERIFY_FAILURE_UNKNOWN:
                case VERIFY_FAILURE_VERIFY:
                    final String msgVerification = entry.getRetriesRemaining() > 0 ? Messages.failedToVerifyRetrying : Messages.failedToVerify;
                    if(entry.getAppVersion().isEmpty())
                        text = format(msgVerification,AOS,entry.getAosVersion());
                    else
                        text = format(msgVerification,entry.getDeviceType(),entry.getAppVersion());
                    break;
                case TRANSFER_FAILURE_BADCERT:
                    text = Messages.badCertificate;
                    break;
                case COMM_CHECK_START:
                    text = Messages.waitingForComm;
                    break;
                case COMM_CHECK_SUCCESS:
                    text = Messages.updateComplete;
                    break;
                // Every kind of communication check failure gives the same message.
                case COMM_CHECK_FAILURE_UNKNOWN:
                case COMM_CHECK_FAILURE_CONNECT:
                case COMM_CHECK_FAILURE_LOGIN:
                case COMM_CHECK_FAILURE_TIMEOUT:
                case COMM_CHECK_FAILURE_BADCERT:
                    text = Messages.updateNoComm;
                    break;
            }
        } else if (element instanceof Map.Entry<?,?>)
        {
            final Map.Entry<?,?> entry = (Map.Entry<?,?>) element;
            // Only the entry value is read, and it must be a ServerBotJobEvent; the key is unused.
            final ServerBotJobEvent event = (ServerBotJobEvent) entry.getValue();

            // Type codes 0, 1, 5 and 3 are handled; any other code leaves the text empty.
            if (0 == event.getType())
            {
                text = Messages.updatePending;
            }
            else if (1 == event.getType())
            {
                text = Messages.updateStarted;
            }
            else if (5 == event.getType())
            {
                // A percent of zero or more goes into the transfer message, so 40 fills its first
                // argument; a negative percent shows the waiting message instead.
                if (event.getPercentComplete() >= 0)
                {
                    text = MessageFormat.format(Messages.botUpdateTransfer, event.getPercentComplete());
                }
                else
                {
                    text = Messages.botWaitForUpdate;
                }
            }
            else if (3 == event.getType())
            {
                // Only result code 200 counts as complete; other codes are sorted into connect,
                // login or general failure.
                if (200 == event.getRC())
                {
                    text = Messages.updateComplete;
                }
                else
                {
                    // Negative codes and 408, 500, 503 and 504 read as connection failures.
                    if ((event.getRC() < 0) || (408 == event.getRC()) || (504 == event.getRC()) || (500 == event.getRC()) || (503 == event.getRC()))
                    {
                        text = Messages.failedToConnect;
                    }
                    else if ((401 == event.getRC()) || (403 == event.getRC()) || (407 == event.getRC()))
                    {
                        // Codes 401, 403 and 407 read as login failures.
                        text = Messages.failedToLogin;
                    }
                    else
                    {
                        // Any other code, such as 404, gives the general failure message.
                        text = Messages.updateFailed;
                    }
                }
            }
        }

        return text;
    }
}
