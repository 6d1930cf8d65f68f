<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<xsl:for-each select="/course/quiz/question">
<html><body><h2>Question <xsl:value-of select="qid"/>: <xsl:value-of select="qtitle"/></h2>
<p><xsl:value-of select="qtext"/></p>
<table border="1"><tr><th>Answer</th><th>Value</th><th>Selected</th></tr>
<xsl:for-each select=".//answer">
<tr><td><xsl:value-of select="text"/></td><td><xsl:value-of select="val"/></td><td><xsl:value-of select="std-selected"/></td></tr>
</xsl:for-each></table>
<p><xsl:value-of select="std-wrote"/></p>
<p>Score: <b id="total"><xsl:value-of select="/course/quiz/std-total"/></b> of <xsl:value-of select="points"/></p>
</body></html>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
