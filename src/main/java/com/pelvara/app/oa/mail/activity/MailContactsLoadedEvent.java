package com.pelvara.app.oa.mail.activity;

/**
 * Posted once the mail contacts fetched from the server are saved and sorted into sections, so an
 * open contact picker reloads its list.
 */
public class MailContactsLoadedEvent {
}
