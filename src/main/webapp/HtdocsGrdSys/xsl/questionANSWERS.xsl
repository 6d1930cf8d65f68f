<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<xsl:for-each select="/course/quiz/question">
<html><body><h2>Answers to question <xsl:value-of select="qid"/>: <xsl:value-of select="qtitle"/></h2>
<p><xsl:value-of select="qtext"/></p>
<p>Students answered: <xsl:value-of select="count(std-answers/std-answer)"/></p>
<table border="1">
<xsl:for-each select=".//answer">
<tr><td><xsl:value-of select="text"/></td><td><xsl:value-of select="val"/></td><td><xsl:value-of select="count"/></td></tr>
</xsl:for-each>
<xsl:for-each select="std-answers/std-answer[std-response]">
<tr><td><xsl:value-of select="std-response"/></td><td><xsl:value-of select="grade"/></td></tr>
</xsl:for-each></table>
</body></html>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
