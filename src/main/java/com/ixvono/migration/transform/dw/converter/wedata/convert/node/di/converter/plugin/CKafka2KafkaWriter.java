/*
 * Uses the Kafka2KafkaWriter conversion unchanged, adding and overriding nothing.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

public class CKafka2KafkaWriter extends Kafka2KafkaWriter {
}
